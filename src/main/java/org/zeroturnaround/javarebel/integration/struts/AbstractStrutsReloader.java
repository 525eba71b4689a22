/*
 * Watches Struts configuration files and reloads the configuration before a request when one of
 * them has changed. The constructor registers the instance as a request listener, wrapped by
 * RequestListenerUtil.bindContextClassLoader, and beforeRequest calls reload. reload does nothing
 * until enable() has been called and the throttler allows a run. Files are added by servlet path
 * or URL into a map keyed by URL, which needsUpdate polls. doReloadConfig either invokes the
 * servlet's own refresh method, found by reflection, or calls the subclass's reloadConfig.
 */
package org.zeroturnaround.javarebel.integration.struts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.RequestProcessor;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.RequestListener;
import org.zeroturnaround.javarebel.integration.monitor.MonitoredResource;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;
import org.zeroturnaround.javarebel.integration.util.ReRunThrottler;
import org.zeroturnaround.javarebel.integration.util.RequestListenerUtil;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;

/**
 * Manages struts reloading with JavaRebel
 */
public abstract class AbstractStrutsReloader implements RequestListener {

    protected final static Logger LOG = LoggerFactory.getInstance().productPrefix("Struts1");

    /**
     * Maps each config URL to its MonitoredResource; it is synchronized because beforeRequest can
     * poll it from request threads while files are being registered or cleared.
     */
    private final Map monitoredXmls = Collections.synchronizedMap(new HashMap());

    protected final ActionServlet actionServlet;

    /**
     * Null unless the servlet class name ends in ECActionServlet and a declared no-argument
     * refresh method was found; when it is set, doReloadConfig never calls reloadConfig.
     */
    private final Method refreshMethod;

    /**
     * Stays false until enable() is called, so any reload triggered before then returns without
     * checking files.
     */
    private boolean enabled = false;

    private final ReRunThrottler throttler = new ReRunThrottler();

    private final RequestListener requestListener;

    public AbstractStrutsReloader(ActionServlet actionServlet) {
        this.actionServlet = actionServlet;
        Class actionServletClass = actionServlet.getClass();
        Method m = null;
        // ECActionServlet brings its own refresh method, use it for reloading
        if (actionServletClass.getName().endsWith("ECActionServlet")) {
            try {
                m = actionServletClass.getDeclaredMethod("refresh");
                m.setAccessible(true);
            }
            catch (Exception e) {}
        }
        this.refreshMethod = m;
        LOG.log("Fond refresh method in '" + actionServletClass + "'.");        
        // The wrapped listener is kept in a field so that destroy removes exactly the object
        // registered here.
        requestListener = RequestListenerUtil.bindContextClassLoader(this);
        RequestIntegrationFactory.getInstance().addRequestListener(requestListener);
    }

    public void destroy() {
        RequestIntegrationFactory.getInstance().removeRequestListener(requestListener);
    }

    public boolean rawRequest(Object context, Object request, Object response) {
        return false;
    }

    public void beforeRequest() {
        reload();
    }
    
    public int priority() {
        return 0;
    }
    
    public void requestFinally() {
    }
    
    public void enable() {
        enabled = true;
    }
    
    public void reload() {
        if (throttler.shouldThrottle()) {
            return;
        }
        if (!enabled) {
            return;
        }
        // Locking on this lets only one thread at a time check the files and reload.
        synchronized (this) {
            if (needsUpdate()) {
                doReloadConfig();
            }
        }
    }

    public void addConfigFileByPath(ServletContext sc, String path) {
        try {
            // ServletContext.getResource returns null for a path with no resource, and
            // registerFile then skips it.
            addConfigFileByURL(sc.getResource(path));
        } catch (MalformedURLException e) {
            LOG.error(e);
        }
    }

    public void addConfigFileByURL(URL url) {
        registerFile(url);
    }

    private void registerFile(URL url) {
        // A URL that is already monitored is ignored, so the first MonitoredResource created for
        // it is kept.
        if (!monitoredXmls.containsKey(url) && url != null) {
            LOG.log("Monitoring " + url);

            MonitoredResource m = new MonitoredResource(ResourceUtil.asResource(url));

            monitoredXmls.put(url, m);
        }
    }

    protected void clearMonitoredFiles() {
        monitoredXmls.clear();
    }

    public boolean needsUpdate() {
        boolean result = false;
        // Copies the values into an array first, so the loop does not iterate the synchronized map
        // while another thread registers or clears files.
        Collection resources = Arrays.asList(monitoredXmls.values().toArray());
        for(Iterator i = resources.iterator(); i.hasNext();) {
            MonitoredResource r = (MonitoredResource) i.next();
            boolean changed = r.modified();
            if (changed) {
                LOG.log("Struts configuration changed '" + r.toString() + "'.");
            }
            // changed is computed before the OR, so every resource is polled and logged even after
            // one has returned true; with two changed files, both are logged.
            result = result || changed;
        }
        return result;
    }

    private void doReloadConfig() {
        LOG.log("Reloading struts configuration.");
        if (refreshMethod != null) {
            try {
                refreshMethod.invoke(actionServlet);
            }
            catch (Exception e) {
                // A failing refresh call is only logged, and the request goes on with the old
                // configuration.
                LOG.error(e);
            }
        } else {
            reloadConfig();
        }
    }

    /**
     * Subclasses rebuild the configuration here; it runs only under the lock in reload, and only
     * when no refresh method was found.
     */
    protected abstract void reloadConfig();
    
    /**
     * Reaches the reloader through RequestProcessor.servlet and the strutsReloader field that
     * ActionServletCBP adds to ActionServlet. Any argument that is not a RequestProcessor is
     * ignored. Reflection failures are logged, not thrown.
     */
    public static void reloadByRequestProcessor(Object rp) {
        if (!(rp instanceof RequestProcessor)) return;
        try {
            Field f = RequestProcessor.class.getDeclaredField("servlet");
            f.setAccessible(true);
            Object servlet = f.get(rp);
            if (!(servlet instanceof ActionServlet)) {
                LOG.log("Didn't find ActionServlet, found: " + MiscUtil.identityToString(servlet));
                return;
            }
            f = ActionServlet.class.getDeclaredField("strutsReloader");
            f.setAccessible(true);
            // If the field is missing or holds null, the resulting exception is caught and logged
            // below.
            AbstractStrutsReloader abstractStrutsReloader = (AbstractStrutsReloader) f.get(servlet);
            abstractStrutsReloader.reload();
        }
        catch (Exception e) {
            LOG.error(e);
        }
    }
}
