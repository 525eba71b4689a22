package org.zeroturnaround.javarebel.integration.struts;

import org.apache.struts.action.ActionServlet;

/**
 * Called by the ValidatorPlugIn that ValidatorPlugInCBP patches.
 */
public class ValidatorPluginUtils {

    /**
     * Monitors each of the comma-separated validator files with the servlet's reloader.
     */
    public static void registerPathnames(ActionServlet servlet, String pathnames) {
        // A null list monitors nothing.
        if (pathnames == null) {
            return;
        }
        // Throws ClassCastException if the servlet does not implement JrActionServlet.
        AbstractStrutsReloader reloader = ((JrActionServlet) servlet).getStrutsReloader();
        // "a.xml, b.xml" gives two paths, each trimmed; an empty entry is passed on as "".
        String[] paths = pathnames.split(",");
        for (int i = 0; i < paths.length; i++) {
            reloader.addConfigFileByPath(servlet.getServletContext(), paths[i].trim());
        }
    }
}
