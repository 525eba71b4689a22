/* Stand-in for the host agent's logger factory. */
package org.zeroturnaround.javarebel;

public class LoggerFactory {
  private static final Logger INSTANCE = new Logger("[agent] ");

  public static Logger getInstance() {
    return INSTANCE;
  }

  public static Logger getLogger(String name) {
    return INSTANCE.productPrefix(name);
  }
}
