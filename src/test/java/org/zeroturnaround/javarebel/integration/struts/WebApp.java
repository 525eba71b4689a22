/*
 * Copies the example's webapp folder into a new temporary folder, points its struts-config.xml at
 * EchoAction, and serves the copy at the root path on Jetty. The server uses a port the system
 * picks. Tests edit files through write, replace and addAction, and send requests through get,
 * which keeps the session cookie between calls. start must come before get, servletContext or
 * stop, since only start creates the server and the context.
 */
package org.zeroturnaround.javarebel.integration.struts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A copy of the example application in a temporary folder, served by Jetty, with its action run by
 * EchoAction.
 */
public class WebApp {

    /**
     * Root of the copied application and the base for every relative file name passed to write and
     * replace.
     */
    final File dir;
    private Server server;
    private WebAppContext context;
    private String cookie;

    public WebApp() throws IOException {
        dir = Files.createTempDirectory("webapp").toFile();
        // Resolved against the working directory, so tests must run from a folder that sits beside
        // example.
        Path example = Paths.get("../example/webapp");
        try (Stream<Path> files = Files.walk(example)) {
            // Files.walk lists each folder before its contents, so the parent already exists when
            // a file is copied.
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = dir.toPath().resolve(example.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    // COPY_ATTRIBUTES keeps the original modified times rather than the copy time.
                    Files.copy(from, to, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        // The binary name with $ is used because the nested class is loaded by that name; replace
        // throws if example.HelloAction is not in the config.
        replace("WEB-INF/struts-config.xml", "example.HelloAction", WebApp.class.getName() + "$EchoAction");
    }

    public void start() throws Exception {
        // Port 0 lets the system choose a free port; get reads the actual port from the first
        // connector.
        server = new Server(0);
        context = new WebAppContext(dir.getPath(), "/");
        server.setHandler(context);
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public ServletContext servletContext() {
        return context.getServletContext();
    }

    /** Writes the file and moves its modified time on, so a change is seen whatever the clock. */
    public void write(String file, String content) throws IOException {
        File f = new File(dir, file);
        long modified = f.lastModified();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Example: if the file was modified at 10000 ms and the write lands at 10000 ms on a
        // coarse clock, the new time is max(10000, 10000) + 1000 = 11000, so a time comparison
        // sees a change. A missing file starts from 0, so its time becomes the write time plus
        // 1000.
        f.setLastModified(Math.max(modified, f.lastModified()) + 1000);
    }

    public void replace(String file, String from, String to) throws IOException {
        // Reads as UTF-8 and replaces every occurrence, not only the first; a missing text throws
        // before anything is written.
        String content = new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8);
        if (!content.contains(from)) {
            throw new IllegalArgumentException(from + " is not in " + file);
        }
        write(file, content.replace(from, to));
    }

    public void addAction(String path) throws IOException {
        // Adds a forward-only action to /input.html just before </action-mappings>, which the
        // config must contain.
        replace("WEB-INF/struts-config.xml", "</action-mappings>",
            "<action path=\"" + path + "\" forward=\"/input.html\"/></action-mappings>");
    }

    /** Returns the status and the body, keeping the session cookie. */
    public String get(String path) throws IOException {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Sending the kept cookie lets later requests share one session and its form.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        int status = c.getResponseCode();
        if (c.getHeaderField("Set-Cookie") != null) {
            // Only the name=value part before the first semicolon is kept; a newer Set-Cookie
            // replaces the older one.
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection throws from getInputStream on error statuses, so those bodies come
        // from getErrorStream, which may be null; the loop below checks for that.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
        }
        // Example: a greeting reply yields 200, a space, Hello, Ann! and then the sorted form map;
        // the body is decoded as UTF-8 whatever the response header says.
        return status + " " + body.toString("UTF-8");
    }

    /** Writes the greeting of the message bundle with the name, then the form's properties. */
    public static class EchoAction extends Action {
        /**
         * Unlike HelloAction it sets no content type; each getWriter call returns the response's
         * one writer.
         */
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                HttpServletResponse response) throws Exception {
            DynaActionForm f = (DynaActionForm) form;
            response.getWriter().println(getResources(request).getMessage(getLocale(request), "hello.text", f.get("name")));
            response.getWriter().println(new java.util.TreeMap(f.getMap()));
            return null;
        }
    }
}
