/* Stand-in for the host agent's request listener utilities. */
package org.zeroturnaround.javarebel.integration.util;

import org.zeroturnaround.javarebel.RequestListener;

public class RequestListenerUtil {
  /** Runs the listener's callbacks with the context class loader of the thread that calls this. */
  public static RequestListener bindContextClassLoader(final RequestListener listener) {
    final ClassLoader bound = Thread.currentThread().getContextClassLoader();
    return new RequestListener() {
      public void beforeRequest() {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(bound);
        try {
          listener.beforeRequest();
        }
        finally {
          thread.setContextClassLoader(previous);
        }
      }

      public void requestFinally() {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(bound);
        try {
          listener.requestFinally();
        }
        finally {
          thread.setContextClassLoader(previous);
        }
      }
    };
  }
}
