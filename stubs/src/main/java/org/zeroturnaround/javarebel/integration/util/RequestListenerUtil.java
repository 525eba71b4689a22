/* Stand-in for the host agent's request listener utilities. */
package org.zeroturnaround.javarebel.integration.util;

import org.zeroturnaround.javarebel.RequestListener;

public class RequestListenerUtil {
  /** Runs the listener's callbacks with the context class loader of the thread that calls this. */
  public static RequestListener bindContextClassLoader(final RequestListener listener) {
    final ClassLoader bound = Thread.currentThread().getContextClassLoader();
    return new RequestListener() {
      public void beforeRequest() {
        runBound(listener::beforeRequest);
      }

      public void requestFinally() {
        runBound(listener::requestFinally);
      }

      private void runBound(Runnable callback) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(bound);
        try {
          callback.run();
        }
        finally {
          thread.setContextClassLoader(previous);
        }
      }
    };
  }
}
