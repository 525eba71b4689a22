/*
 * Registers, in preinit, one class bytecode processor for each of seven class names with the
 * host's IntegrationFactory. Together they cover the action servlet, form bean configs, dynamic
 * form classes, message resources, the validator plug-in and a portal's Struts portlet. Each
 * processor is keyed by a fully qualified class name, so it is meant only for the class named
 * beside it.
 */
package org.zeroturnaround.javarebel.integration.struts;

import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.integration.struts.cbp.ActionServletCBP;
import org.zeroturnaround.javarebel.integration.struts.cbp.DynaActionFormClassCBP;
import org.zeroturnaround.javarebel.integration.struts.cbp.FormBeanConfigCBP;
import org.zeroturnaround.javarebel.integration.struts.cbp.MessageResourcesCBP;
import org.zeroturnaround.javarebel.integration.struts.cbp.PropertyMessageResourcesCBP;
import org.zeroturnaround.javarebel.integration.struts.cbp.StrutsPortletCBP;
import org.zeroturnaround.javarebel.integration.struts.cbp.ValidatorPlugInCBP;

/**
 * Started by the host: registers the processors of the Struts classes.
 */
public class StrutsPlugin implements Plugin {

    public void preinit() {
        IntegrationFactory f = IntegrationFactory.getInstance();
        f.addIntegrationProcessor("org.apache.struts.action.ActionServlet", new ActionServletCBP());
        f.addIntegrationProcessor("org.apache.struts.config.FormBeanConfig", new FormBeanConfigCBP());
        f.addIntegrationProcessor("org.apache.struts.action.DynaActionFormClass", new DynaActionFormClassCBP());
        f.addIntegrationProcessor("org.apache.struts.util.MessageResources", new MessageResourcesCBP());
        // PropertyMessageResources, a subclass of MessageResources, is registered under its own
        // name with a processor of its own.
        f.addIntegrationProcessor("org.apache.struts.util.PropertyMessageResources", new PropertyMessageResourcesCBP());
        f.addIntegrationProcessor("org.apache.struts.validator.ValidatorPlugIn", new ValidatorPlugInCBP());
        f.addIntegrationProcessor("com.liferay.portlet.StrutsPortlet", new StrutsPortletCBP());
    }
}
