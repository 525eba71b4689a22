/*
 * Reloads a Struts 1.0 servlet's configuration through reflection by emptying the mapping map held
 * by the servlet's ActionMappings object and then invoking the servlet's reload method, so the
 * reload starts from no mappings.
 */
package org.zeroturnaround.javarebel.integration.struts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.struts.action.ActionServlet;

/**
 * Struts 1.0 reloader.
 * 
 */
public class Struts10Reloader extends AbstractStrutsReloader {
  
  /**
   * Creates new struts reloader with given servlet.
   */
  public Struts10Reloader(ActionServlet servlet) {
    super(servlet);
  }

  @Override
  protected void reloadConfig() {
    LOG.echo("Reloading struts configuration.");
    try {
      // Clear mappings from ActionMappings 
      LOG.log("clearing old mappings");
      Class<?> actionServletClass = ActionServlet.class;
      Class<?> actionMappingsClass = Class.forName("org.apache.struts.action.ActionMappings");
      Field actionMappingsField = actionServletClass.getDeclaredField("mappings");
      Field mappingsMapField = actionMappingsClass.getDeclaredField("mappings");
      
      // Calling get on a non-public field without setAccessible throws IllegalAccessException.
      actionMappingsField.setAccessible(true); 
      mappingsMapField.setAccessible(true); 
      
      Object actionMappings = actionMappingsField.get(actionServlet);
      Object mappingsMap = mappingsMapField.get(actionMappings);
      // clear is looked up on the map's runtime class and empties that map in place.
      Method clearMethod = mappingsMap.getClass().getDeclaredMethod("clear");
      clearMethod.invoke(mappingsMap);
      
      // Reload config
      LOG.echo("Reloading Struts config");
      Method reloadMethod = actionServletClass.getDeclaredMethod("reload");
      reloadMethod.setAccessible(true);
      reloadMethod.invoke(actionServlet);
    } 
    catch(Exception e) {
      LOG.error(e);
    }
  }

}
