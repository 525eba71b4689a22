/*
 * Checks on Struts 1.0 that an action mapping written into struts-config.xml after startup answers
 * the next request. config wraps the given mappings in a whole 1.0 config document, and forward
 * builds one mapping that sends its path to /input.html through ForwardAction.
 */
package org.zeroturnaround.javarebel.integration.struts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs on Struts 1.0.2, in a surefire execution of its own.
 */
public class Struts10ReloadTest {

    private static String config(String mappings) {
        return "<!DOCTYPE struts-config PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration 1.0//EN\""
            + " \"http://jakarta.apache.org/struts/dtds/struts-config_1_0.dtd\">"
            + "<struts-config><action-mappings>" + mappings + "</action-mappings></struts-config>";
    }

    private static String forward(String path) {
        return "<action path=\"" + path + "\" type=\"org.apache.struts.actions.ForwardAction\" parameter=\"/input.html\"/>";
    }

    @Test
    public void addedMappingAnswersOnNextRequest() throws Exception {
        WebApp app = new WebApp();
        // Written before start, so the server parses only the /a mapping at startup.
        app.write("WEB-INF/struts-config.xml", config(forward("/a")));
        app.start();
        try {
            assertTrue(app.get("/a.do").startsWith("200 <html>"));
            // /b is not mapped yet, so any status other than 200 passes.
            assertFalse(app.get("/b.do").startsWith("200"));
            // write moves the modified time forward, so this rewrite counts as a change even
            // within one clock tick.
            app.write("WEB-INF/struts-config.xml", config(forward("/a") + forward("/b")));
            assertTrue(app.get("/b.do").startsWith("200 <html>"));
        } finally {
            // Stop runs even when an assertion fails.
            app.stop();
        }
    }
}
