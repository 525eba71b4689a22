/*
 * Keeps a static registry of monitored config files keyed by URL, each wrapped as a MonitoredFile
 * over a URLResource. Callers register URLs, poll checkFilesForChanges to learn whether any
 * registered file has changed, and clear the registry to forget them all.
 */
package org.zeroturnaround.javarebel.integration.struts;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.support.URLResource;

/**
 * Represents a collection of MonitoredFile objects
 */
public class MonitoredFilesManager {

	private static Map monitoredXmls = new HashMap();

	private static Logger logger = LoggerFactory.getInstance();

	public static void registerFile(URL url) {

		// A URL that is already registered keeps its existing MonitoredFile, and a second
		// registration is ignored.
		if (!monitoredXmls.containsKey(url)) {
			log("Struts-Plugin: Monitoring file '" + url + "'.");
			MonitoredFile file = new MonitoredFile(new URLResource(url));
			monitoredXmls.put(url, file);
		}
	}

	/**
	 * Forgets all monitored files.
	 */
	public static void clearMonitoredFiles() {
		// Replacing the map rather than clearing it means any values collection taken earlier from
		// getMonitoredFiles still views the old map.
		monitoredXmls = new HashMap();
	}

	/**
	 * Checks the files for changes.
	 * 
	 * @return true if any file has changed.
	 */
	public static boolean checkFilesForChanges() {
		boolean hasChanged = false;
		Collection monitoredFiles = getMonitoredFiles();
		log(" ==== [MonitoredFilesManager] -- number of monitored files is : "
				+ monitoredFiles.size());
		for (Iterator i = monitoredFiles.iterator(); i.hasNext();) {
			MonitoredFile file = (MonitoredFile) i.next();
			// Once hasChanged is true, the || short-circuits, so hasChanged() is not called on the
			// remaining files in this pass. With no files registered, the result is false.
			hasChanged = hasChanged || file.hasChanged();
		}

		return hasChanged;
	}

	/**
	 * Prints information about the monitored files for debugging purposes.
	 */
	public static void debug() {
		log("[XmlFilesManager] ... knows about the following XmlFiles to be monitored:");

		Collection monitoredFiles = getMonitoredFiles();
		for (Iterator it = monitoredFiles.iterator(); it.hasNext();) {
			MonitoredFile xmlfile = (MonitoredFile) it.next();
			log(" --- xmlfile = " + xmlfile);
		}
	}

	private static Collection getMonitoredFiles() {
		return monitoredXmls.values();
	}

	private static void log(String msg) {
		logger.log(msg);
	}
}
