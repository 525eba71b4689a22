/*
 * Wraps a config resource for polling; hasChanged only reports the inherited modified() check.
 */
package org.zeroturnaround.javarebel.integration.struts;

import org.zeroturnaround.javarebel.Resource;
import org.zeroturnaround.javarebel.integration.monitor.MonitoredResource;

/**
 * A config file monitored by MonitoredFilesManager.
 */
public class MonitoredFile extends MonitoredResource {

    public MonitoredFile(Resource resource) {
        super(resource);
    }

    public boolean hasChanged() {
        return modified();
    }
}
