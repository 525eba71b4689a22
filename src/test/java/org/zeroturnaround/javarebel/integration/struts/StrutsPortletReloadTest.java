/*
 * setUp starts the application and adds /bye to the config file without sending a request, so the
 * module config lacks /bye until something reloads it. Each test then calls StrutsPortlet.include
 * directly, with no request or response. It checks through the servlet context whether a reload
 * happened.
 */
package org.zeroturnaround.javarebel.integration.struts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ModuleConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.liferay.portlet.StrutsPortlet;

public class StrutsPortletReloadTest {

    private WebApp app;

    @Before
    public void setUp() throws Exception {
        app = new WebApp();
        app.start();
        app.addAction("/bye");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private ModuleConfig moduleConfig() {
        return (ModuleConfig) app.servletContext().getAttribute(Globals.MODULE_KEY);
    }

    @Test
    public void includeReloadsServletBehindProcessor() throws Exception {
        RequestProcessor processor = new RequestProcessor();
        // The processor is tied to the running ActionServlet and its module config, so the portlet
        // leads back to that servlet.
        processor.init((ActionServlet) app.servletContext().getAttribute(Globals.ACTION_SERVLET_KEY), moduleConfig());
        // Nulls are passed because only the module config is checked afterwards.
        new StrutsPortlet(processor).include(null, null);
        assertNotNull(moduleConfig().findActionConfig("/bye"));
    }

    @Test
    public void otherProcessorRendersWithoutReload() throws Exception {
        // A portlet that holds something other than a RequestProcessor must render without
        // reloading, so /bye stays absent.
        new StrutsPortlet("not a request processor").include(null, null);
        assertNull(moduleConfig().findActionConfig("/bye"));
    }
}
