/* Stand-in for the host agent's request listener type. */
package org.zeroturnaround.javarebel;

public interface RequestListener {
  void beforeRequest();

  void requestFinally();
}
