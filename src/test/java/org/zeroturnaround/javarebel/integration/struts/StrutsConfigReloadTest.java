/*
 * Edits struts-config.xml of a running copy of the example application and checks what the next
 * request sees. The cases are a newly added action, a broken file followed by its repair, a reload
 * started by a request to a static page, and a servlet subclass that has its own refresh method.
 * setUp only builds the copy, so a test can change web.xml before calling start.
 */
package org.zeroturnaround.javarebel.integration.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StrutsConfigReloadTest {

    private WebApp app;

    @Before
    public void setUp() throws Exception {
        app = new WebApp();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void addedActionAnswersOnNextRequest() throws Exception {
        app.start();
        // An unmapped path answers with status 500 here.
        assertTrue(app.get("/bye.do").startsWith("500"));
        app.addAction("/bye");
        assertTrue(app.get("/bye.do").startsWith("200 <html>"));
    }

    @Test
    public void brokenConfigIsSurvivedAndRepairPickedUp() throws Exception {
        app.start();
        // The broken closing tag makes the file unparseable, so the next request must fail with
        // 500.
        app.replace("WEB-INF/struts-config.xml", "</struts-config>", "</struts-confi>");
        assertTrue(app.get("/hello.do?name=Ann").startsWith("500"));
        // After the repair, adding /bye changes the file again; both the new action and the old
        // one must then answer, so the whole repaired file was reloaded.
        app.replace("WEB-INF/struts-config.xml", "</struts-confi>", "</struts-config>");
        app.addAction("/bye");
        assertTrue(app.get("/bye.do").startsWith("200 <html>"));
        assertTrue(app.get("/hello.do?name=Ann").startsWith("200 Hello, Ann!"));
    }

    @Test
    public void requestToStaticPageReloads() throws Exception {
        app.start();
        app.addAction("/bye");
        // input.html is not a .do path, yet the module config read straight from the servlet
        // context must already hold /bye afterwards.
        assertTrue(app.get("/input.html").startsWith("200"));
        ModuleConfig config = (ModuleConfig) app.servletContext().getAttribute(Globals.MODULE_KEY);
        assertNotNull(config.findActionConfig("/bye"));
    }

    @Test
    public void ecActionServletReloadsThroughItsRefresh() throws Exception {
        // The servlet class in web.xml is swapped for the subclass before start, so the container
        // creates that subclass.
        app.replace("WEB-INF/web.xml", "org.apache.struts.action.ActionServlet", TestECActionServlet.class.getName());
        app.start();
        app.addAction("/bye");
        app.get("/hello.do?name=Ann");
        // The one reload is expected to go through refresh alone, exactly once.
        assertEquals(1, TestECActionServlet.refreshed);
        // refresh here only counts, so the config is never re-read and /bye stays unmapped.
        assertTrue(app.get("/bye.do").startsWith("500"));
    }

    /**
     * The counter is static because the container, not the test, creates the servlet instance.
     */
    public static class TestECActionServlet extends ActionServlet {
        static int refreshed;

        void refresh() {
            refreshed++;
        }
    }
}
