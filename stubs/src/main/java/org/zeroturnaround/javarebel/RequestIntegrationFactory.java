/* Stand-in for the host agent's request integration: calls the listeners around each servlet request. */
package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestIntegrationFactory {
  private static final RequestIntegrationFactory INSTANCE = new RequestIntegrationFactory();

  private final List<RequestListener> listeners = new CopyOnWriteArrayList<RequestListener>();

  public static RequestIntegrationFactory getInstance() {
    return INSTANCE;
  }

  public void addRequestListener(RequestListener listener) {
    listeners.add(listener);
  }

  public void removeRequestListener(RequestListener listener) {
    listeners.remove(listener);
  }

  /** Called on entering HttpServlet.service(ServletRequest, ServletResponse). */
  public void beforeRequest() {
    for (RequestListener listener : listeners) {
      listener.beforeRequest();
    }
  }

  /** Called on leaving HttpServlet.service(ServletRequest, ServletResponse), however it ends. */
  public void requestFinally() {
    for (RequestListener listener : listeners) {
      listener.requestFinally();
    }
  }
}
