/*
 * Each test starts a fresh copy of the example application, edits one file under WEB-INF while the
 * server runs, and checks that the very next request shows the edit without a restart. setUp and
 * tearDown give every test its own server and temporary folder.
 */
package org.zeroturnaround.javarebel.integration.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Message bundle, form bean and validation rules, edited in the running application.
 */
public class ResourcesReloadTest {

    private WebApp app;

    @Before
    public void setUp() throws Exception {
        app = new WebApp();
        app.start();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void editedMessageIsShown() throws Exception {
        assertTrue(app.get("/hello.do?name=Ann").startsWith("200 Hello, Ann!"));
        // replace throws if hello.text=Hello is absent, so this edit also checks the bundle's
        // original text.
        app.replace("WEB-INF/classes/Messages.properties", "hello.text=Hello", "hello.text=Hi");
        assertTrue(app.get("/hello.do?name=Ann").startsWith("200 Hi, Ann!"));
    }

    @Test
    public void addedFormPropertyReachesSessionForm() throws Exception {
        // The first request creates the session form, which holds only the name property.
        assertEquals("200 Hello, Ann!\n{name=Ann}\n", app.get("/hello.do?name=Ann"));
        app.replace("WEB-INF/struts-config.xml", "</form-bean>",
            "<form-property name=\"title\" type=\"java.lang.String\"/></form-bean>");
        // The same session cookie is sent, so the reused form must now carry title, printed after
        // name because the map is sorted.
        assertEquals("200 Hello, Ann!\n{name=Ann, title=Dr}\n", app.get("/hello.do?name=Ann&title=Dr"));
    }

    @Test
    public void removedValidationRuleLetsRequestThrough() throws Exception {
        // Without a name, the required rule fails and Struts sends the request back to an HTML
        // input page.
        assertTrue(app.get("/hello.do").startsWith("200 <html>"));
        // Emptying depends drops the required check, so the same nameless request reaches the
        // action.
        app.replace("WEB-INF/validation.xml", "depends=\"required\"", "depends=\"\"");
        assertTrue(app.get("/hello.do").startsWith("200 Hello"));
    }
}
