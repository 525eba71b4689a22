package org.zeroturnaround.javarebel.integration.struts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * This is a JavaRebel plugin for Struts1. It has no Struts1 class knowledge,
 * it just re-initializes the ActionServlet after taking out the monitored
 * files and the internal ServletContext keys pointing to the
 * RequestProcessors. That way everything gets re-initialized except the
 * Servlet Container.
 * <p>
 * The plugin must be told about the configuration files to monitor, e.g. with
 * addConfigFileByPath() or addConfigFileByURL().
 * </p>
 */

public class ConfigReloader {

	private static final Logger logger = LoggerFactory.getInstance();

	/**
	 * Reloads only when a monitored file has changed. The whole check-and-reload runs under the
	 * lock on the ConfigReloader class, so concurrent calls take turns.
	 */
	public static void run(ActionServlet actionServlet) {
		// synchronize on class -- static method
		synchronized (ConfigReloader.class) {
			
			log("\n========================================= \n**       RUNNING STRUTS1 PLUGIN        ** \n=========================================");
			// When no files are registered, this is false and nothing is reloaded.
			if (isUpdateRequired(actionServlet)) {
				reloadConfig(actionServlet);
			} else {
				log(" === Update not required");
			}
			log("\n========================================= \n**      END OF STUTS1 PLUGIN RUN       ** \n=========================================");
		}
	}

	/**
	 * Basic operations: Clears the MonitoredFilesManager of all monitored
	 * files, collects the RequestProcessor keys of the ModuleConfigs, invokes
	 * destroyModules() of ActionServlet via reflection, removes the collected
	 * keys and calls init() again.
	 * 
	 * @param actionServlet
	 *            the servlet to re-initialize
	 */

	static void reloadConfig(ActionServlet actionServlet) {
		// Checked servlet and reflection failures are only logged, never rethrown, so run()
		// returns normally. Other runtime exceptions propagate.
		try {
			// Foremost clear the list of monitored files
			log(" == Clearing XmlFiles");
			// From here on, nothing is monitored until files are registered again. If a later step
			// throws, the list stays empty.
			MonitoredFilesManager.clearMonitoredFiles();

			log(" == Re-initializing Struts ActionServlet .. ");
			long start = System.currentTimeMillis();

			ServletContext context = actionServlet.getServletContext();
			Object o;
			// Keys are built from the ModuleConfig attributes before destroyModules() runs. They
			// are removed afterwards so that init() creates new RequestProcessors.
			ArrayList requestProcessorKeys = new ArrayList();
			Enumeration contextAttributeNames = context.getAttributeNames();
			while (contextAttributeNames.hasMoreElements()) {
				String attributeName = (String) contextAttributeNames
						.nextElement();
				o = context.getAttribute(attributeName);
				if (!(o instanceof ModuleConfig)) {
					continue;
				}
				ModuleConfig config = (ModuleConfig) o;
				// The key is the fixed name plus the module prefix. For example, prefix "/admin"
				// gives "org.apache.struts.action.REQUEST_PROCESSOR/admin".
				String key = "org.apache.struts.action.REQUEST_PROCESSOR" + config.getPrefix();
				log(" ===== Added a RequestProcessor servletContext key : " + key);
				requestProcessorKeys.add(key);
			}

			// destroyModules() is not public, so it is invoked reflectively
			// getDeclaredMethod searches ActionServlet itself, so the lookup works whichever
			// subclass actionServlet is. setAccessible is required before invoking.
			Method destroyModulesMethod = ActionServlet.class
					.getDeclaredMethod("destroyModules", null);
			destroyModulesMethod.setAccessible(true);
			destroyModulesMethod.invoke(actionServlet, null);
			// An init() that failed on a broken config leaves its digester behind, holding the
			// half-parsed config; destroying it lets init() parse the repaired file afresh.
			Method destroyConfigDigesterMethod = ActionServlet.class
					.getDeclaredMethod("destroyConfigDigester", null);
			destroyConfigDigesterMethod.setAccessible(true);
			destroyConfigDigesterMethod.invoke(actionServlet, null);
			Iterator requestProcessorKeyIterator = requestProcessorKeys
					.iterator();
			while (requestProcessorKeyIterator.hasNext()) {
				String key = (String) requestProcessorKeyIterator.next();
				log(" ===== Removing from servletContext requestProcessor with key: " + key);
				context.removeAttribute(key);
			}

			// remove tiles DEFINITIONS_FACTORY attribute
			context
					.removeAttribute("org.apache.struts.tiles.DEFINITIONS_FACTORY");

			// Runs after the request processor and tiles keys are gone, so init() builds them
			// afresh.
			actionServlet.init();

			log(" == COMPLETE! It took " + (System.currentTimeMillis() - start)
					+ " ms to re-initialize Struts ActionServlet.");
		} catch (ServletException e) {
			log(" == EXCEPTION : " + e.getMessage());
		} catch (SecurityException e) {
			log(" == EXCEPTION : " + e.getMessage());
		} catch (NoSuchMethodException e) {
			log(" == EXCEPTION : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			log(" == EXCEPTION : " + e.getMessage());
		} catch (IllegalAccessException e) {
			log(" == EXCEPTION : " + e.getMessage());
		} catch (InvocationTargetException e) {
			log(" == EXCEPTION : " + e.getMessage());
		}
	}

	/**
	 * Checks if any element (config file) from the MonitoredFilesManager
	 * has been updated.
	 * 
	 * @param actionServlet
	 * @return true if any one of the file has changed
	 */
	private static boolean isUpdateRequired(ActionServlet actionServlet) {
		log(" === Detecting if configuration reload is required");
		if (MonitoredFilesManager.checkFilesForChanges()) {
			log("  ==========> XML CONFIG FILES HAVE CHANGED!");
			return true;
		} else {
			log("  ==========> XML files have not changed");
			return false;
		}
	}

	/**
	 * Adds a new file to the monitored files
	 * 
	 * @param url
	 *            URL of the xml file
	 */
	public static void addConfigFilePath(URL url) {
		// Behaves the same as addConfigFileByURL.
		log(" ------ Adding configuration file by URL:" + url);
		MonitoredFilesManager.registerFile(url);
	}

	/**
	 * Adds a new file to the monitored files
	 * 
	 * @param sc
	 *            servlet context used to resolve the path
	 * @param path
	 *            path to xml file
	 */
	public static void addConfigFileByPath(ServletContext sc, String path) {
		try {
			// getResource returns null when nothing maps to the path, and that null is passed on
			// as is. On MalformedURLException, nothing is registered.
			addConfigFileByURL(sc.getResource(path));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a new file to the monitored files
	 * 
	 * @param url
	 *            URL of the xml file
	 */
	public static void addConfigFileByURL(URL url) {
		log(" ------ Adding configuration file by URL:" + url);
		MonitoredFilesManager.registerFile(url);
	}

	private static void log(String msg) {
		logger.log(msg);
	}
}
