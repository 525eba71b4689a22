/*
 * Struts action for the example application: it treats its form as a DynaActionForm and answers
 * with two plain-text lines, the formatted greeting and then the form's properties.
 */
package example;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Writes the greeting of the message bundle with the name, then the form's properties.
 */
public class HelloAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The cast assumes the mapping's form bean is dynamic; any other form type fails here with
        // a ClassCastException.
        DynaActionForm hello = (DynaActionForm) form;
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        out.println(getResources(request).getMessage(getLocale(request), "hello.text", hello.get("name")));
        // The TreeMap orders properties by name, so the output is stable, e.g. {name=Ann,
        // title=Dr}.
        out.println(new java.util.TreeMap(hello.getMap()));
        // Returning null tells Struts the response is complete, so no forward is followed.
        return null;
    }
}
