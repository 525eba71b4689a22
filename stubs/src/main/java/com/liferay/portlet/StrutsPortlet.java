/*
 * Plain stand-in for the portal's Struts portlet: it renders nothing and hands out the request
 * processor it was given.
 */
package com.liferay.portlet;

public class StrutsPortlet {
  private final Object requestProcessor;

  public StrutsPortlet(Object requestProcessor) {
    this.requestProcessor = requestProcessor;
  }

  public void include(Object request, Object response) {
  }

  protected Object _getPortletRequestProcessor(Object request) {
    return requestProcessor;
  }
}
