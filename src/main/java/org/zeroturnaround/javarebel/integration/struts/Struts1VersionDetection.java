/*
 * Detects the Struts1 minor version by using Class.forName to probe for marker classes that first
 * appear in later releases. Each isStruts1_x check first confirms that the base Action class
 * exists, throwing StrutsPluginException otherwise. It then rules out the earlier versions by
 * calling their checks before probing its own marker. Because of this, the later checks repeat the
 * earlier probes and their log output.
 */
package org.zeroturnaround.javarebel.integration.struts;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * Holds utilities for Struts 1.0 to 1.3 detection
 */
public class Struts1VersionDetection {

	// classes whose presence marks the minimum Struts1 version
	private static final String classSince11 = "org.apache.struts.config.ActionConfig";
	private static final String classSince12 = "org.apache.struts.config.ActionConfigMatcher";
	/**
	 * BaseConfig is the marker for both the 1.2 and 1.3 checks: its absence means 1.2, its
	 * presence means 1.3.
	 */
	private static final String classSince13 = "org.apache.struts.config.BaseConfig";
	private static final String classAvailableInAllVersions = "org.apache.struts.action.Action";

	/**
	 * Returns true if Struts 1.0 is available.
	 * 
	 * @return true if Struts 1.0 is available.
	 */

	public static boolean isStruts1_0() throws StrutsPluginException {
		log("    --- is Struts 1.0?");
		testStruts1Available();
		try {
			// If ActionConfig is missing, none of the 1.1 classes are present, so the version is
			// taken as 1.0.
			Class.forName(classSince11);
			log("      -- (class org.apache.struts.config.ActionConfig is available)");
		} catch (ClassNotFoundException e) {
			log("      -- (class org.apache.struts.config.ActionConfig NOT FOUND)");
			log("      -- IS 1.0!");
			return true;
		}
		log("      -- NOT 1.0");
		return false;
	}

	/**
	 * Returns true if Struts 1.1 is available.
	 * 
	 * @return true if Struts 1.1 is available.
	 */
	public static boolean isStruts1_1() throws StrutsPluginException {
		log("    --- is Struts 1.1?");
		testStruts1Available();
		// Excluding 1.0 first means a missing ActionConfigMatcher can only mean 1.1.
		if (isStruts1_0()) {
			return false;
		}
		try {
			Class.forName(classSince12);
			log("      -- (class org.apache.struts.config.ActionConfigMatcher is available)");
		} catch (ClassNotFoundException e) {
			log("      -- (Struts 1.1, class org.apache.struts.config.ActionConfigMatcher NOT FOUND");
			log("      -- IS 1.1!");
			return true;
		}
		log("      -- NOT 1.1");
		return false;
	}

	public static boolean isStruts1_2() throws StrutsPluginException {
		log("    --- is Struts 1.2?");
		testStruts1Available();
		// Example: with ActionConfig and ActionConfigMatcher present but BaseConfig absent, both
		// earlier checks return false and the probe below returns true.
		if (isStruts1_0() || isStruts1_1()) {
			log("      -- NOT 1.2");
			return false;
		}
		try {
			Class.forName(classSince13);
			log("      -- (class org.apache.struts.config.BaseConfig FOUND)");
		} catch (ClassNotFoundException e) {
			log("      --- (class org.apache.struts.config.BaseConfig NOT FOUND)");
			log("      -- IS 1.2!");
			return true;
		}
		log("      -- NOT 1.2");
		return false;
	}

	public static boolean isStruts1_3() throws StrutsPluginException {
		log("    --- is Struts 1.3?");
		testStruts1Available();
		// isStruts1_1 and isStruts1_2 each call the earlier checks again, so one call of
		// isStruts1_3 runs the 1.0 check four times.
		if (isStruts1_0() || isStruts1_1() || isStruts1_2()) {
			log("      -- NOT 1.3");
			return false;
		}
		try {
			Class.forName(classSince13);
			log("      -- class org.apache.struts.config.BaseConfig FOUND");
			log("      -- IS 1.3!");
			return true;
		} catch (ClassNotFoundException e) {
			log("      --- not Struts 1.3, class org.apache.struts.actions.BaseAction not available");
			// This is reached only if the 1.2 check has just found BaseConfig but this probe does
			// not. It throws a plain RuntimeException, not StrutsPluginException.
			throw new RuntimeException(
					" ==== Something went wrong with the Struts1 version detection!");
		}
	}

	private static void testStruts1Available() {
		log("    === Struts1 is avaiable: detecting minor version..");
		try {
			// StrutsPluginException is unchecked, so it propagates out of every isStruts1_x check
			// to the caller.
			Class.forName(classAvailableInAllVersions);
		} catch (ClassNotFoundException e) {
			// Class was not found under its full name - we don't have Struts1
			throw new StrutsPluginException();
		}
	}

	private static final Logger logger = LoggerFactory.getInstance();

	private static void log(String msg) {
		logger.log(msg);
	}

}
