package org.zeroturnaround.javarebel.integration.struts;

/**
 * Wrapper around the RuntimeException to differentiate between regular
 * exceptions and "plugin exceptions" - when something went wrong in the plugin
 * code.
 */
public class StrutsPluginException extends RuntimeException {

	/**
	 * The class adds no state. The fixed value keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;

}
