package org.zeroturnaround.javarebel.integration.struts;

import org.apache.struts.action.ActionServlet;

/**
 * Struts 1.1+ reloader: re-initializes the ActionServlet.
 */
public class StrutsReloader extends AbstractStrutsReloader {

    public StrutsReloader(ActionServlet servlet) {
        super(servlet);
    }

    /**
     * Order matters: clearing after the reload would drop the files that init() has just
     * registered.
     */
    protected void reloadConfig() {
        // init() registers the config files again as it parses them
        clearMonitoredFiles();
        ConfigReloader.reloadConfig(actionServlet);
    }
}
