package org.zeroturnaround.javarebel.integration.struts;

/**
 * Added to PropertyMessageResources by PropertyMessageResourcesCBP.
 */
public interface JrUpdatable {
    void checkUpdate();
}
