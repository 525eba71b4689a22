package org.zeroturnaround.javarebel.integration.struts;

/**
 * Added to ActionServlet by ActionServletCBP.
 */
public interface JrActionServlet {
    /**
     * ValidatorPluginUtils casts an ActionServlet to this, so the servlet must implement it.
     */
    AbstractStrutsReloader getStrutsReloader();
}
