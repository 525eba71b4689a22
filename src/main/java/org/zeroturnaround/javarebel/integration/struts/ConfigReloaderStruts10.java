package org.zeroturnaround.javarebel.integration.struts;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;

import org.apache.struts.action.ActionMappings;
import org.apache.struts.action.ActionServlet;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * This is a JavaRebel plugin for Struts 1.0. Struts 1.0 has one config file,
 * whose name is looked up from the ActionServlet (via getConfig() method).
 * The loaded mappings are kept in memory internally (mappings field in
 * ActionMappings) and are cleared before the reload() method of the
 * ActionServlet is invoked to load the config into memory again.
 */

public class ConfigReloaderStruts10 {

	public static void run(ActionServlet actionServlet) {
		// Same locking scheme as ConfigReloader. isInitialized and configFileString are only
		// touched under this lock.
		synchronized (ConfigReloaderStruts10.class) {
			log("\n========================================= \n**       RUNNING STRUTS1 PLUGIN        ** \n=========================================");
			if (!isInitialized) {
				initializeConfigMonitoring(actionServlet);
				// Set even if the config lookup failed, so the lookup is never retried.
				isInitialized = true;
			}
			if (needsUpdate()) {
				reloadConfig(actionServlet);
			}
			log("\n========================================= \n**      END OF STUTS1 PLUGIN RUN       ** \n=========================================");
		}
	}

	private static void initializeConfigMonitoring(ActionServlet actionServlet) {
		log(" *** FIRST INVOCATION: Initializing the plugin (looking up the Struts config file) ***");
		getConfigFile(actionServlet);
		// If that lookup failed, configFileString is still null and there is nothing to monitor.
		if (configFileString == null) {
			return;
		}
		try {
			MonitoredFilesManager.registerFile(actionServlet.getServletContext()
					.getResource(configFileString));
		} catch (MalformedURLException e) {
			LoggerFactory.getInstance().error(e);
		}
	}

	private static void reloadConfig(ActionServlet actionServlet) {
		log(" === RELOADING STRUTS CONFIG!!");

		// Every failure is printed to stderr and swallowed, and run() returns normally.
		try {
			// clear the map of mappings in ActionMappings...
			log("   ---- clearing old mappings");

			// ActionServlet's "mappings" field holds an ActionMappings, whose own "mappings" field
			// holds the map. Both are read with access checks disabled.
			Field actionMappingsField = ActionServlet.class.getDeclaredField("mappings");
			Field mappingsMapField = ActionMappings.class.getDeclaredField("mappings");
			actionMappingsField.setAccessible(true);
			mappingsMapField.setAccessible(true);
			ActionMappings actionMappings =
				(ActionMappings) actionMappingsField.get(actionServlet);
			Object mappingsMap = mappingsMapField.get(actionMappings);
			// getDeclaredMethod on the map's runtime class finds clear() only if that class
			// declares it itself. An inherited-only clear() gives NoSuchMethodException.
			Method clearMethod = mappingsMap.getClass().getDeclaredMethod("clear", null);
			clearMethod.invoke(mappingsMap, null);
			log("   ---- reloading Struts config");
			// ... now invoke reload method to load the config again
			Method reloadMethod =
				ActionServlet.class.getDeclaredMethod("reload", null);
			reloadMethod.setAccessible(true);
			// Runs after the clear, so the map ends up holding only mappings from the current
			// config file.
			reloadMethod.invoke(actionServlet, null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	private static boolean needsUpdate() {
		log(" === Checking whether the config needs reloading...");
		if (MonitoredFilesManager.checkFilesForChanges()) {
			log("      ----- CONFIG FILE HAS BEEN MODIFIED!");
			return true;
		} else {
			log("      ----- no changes detected");
			return false;
		}
	}

	private static void getConfigFile(ActionServlet actionServlet) {
		log("  --- Looking up the Struts config file ..");
		try {
			// the config file name is returned by ActionServlet.getConfig()
			// Only methods declared on ActionServlet are found, and no setAccessible is applied,
			// so getConfig must be accessible from here.
			Method getConfigMethod =
				ActionServlet.class.getDeclaredMethod("getConfig", null);
			configFileString =
				(String) getConfigMethod.invoke(actionServlet, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private static void log(String msg) {
		logger.log(msg);
	}

	private static boolean isInitialized = false;
	private static String configFileString;

	private static final Logger logger = LoggerFactory.getInstance();
}
