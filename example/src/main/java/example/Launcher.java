package example;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves the example application from its folder, example/webapp, on the port given as the argument
 * (8080 when none).
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        // A port that is not a number throws NumberFormatException before the server is built.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File jar = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The code source is the jar or classes folder, e.g. example/target/x.jar, so two folders
        // up gives example/webapp.
        File webapp = new File(jar.getParentFile().getParentFile(), "webapp");
        Server server = new Server(port);
        server.setHandler(new WebAppContext(webapp.getPath(), "/"));
        server.start();
        System.out.println("Serving " + webapp + " on http://localhost:" + port + "/hello.do?name=Ann");
        // Blocks main until the server stops.
        server.join();
    }
}
