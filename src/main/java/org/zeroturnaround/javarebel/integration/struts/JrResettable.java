package org.zeroturnaround.javarebel.integration.struts;

/**
 * Added to DynaActionFormClass by DynaActionFormClassCBP.
 */
public interface JrResettable {
    void jrReset(Object config);
}
