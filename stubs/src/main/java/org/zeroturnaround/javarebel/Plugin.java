/* Stand-in for the host agent's plug-in type: the agent finds plug-ins with java.util.ServiceLoader. */
package org.zeroturnaround.javarebel;

public interface Plugin {
  void preinit();
}
