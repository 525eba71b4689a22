/* Stand-in for the host agent's logger: prints to the console. */
package org.zeroturnaround.javarebel;

public class Logger {
  private final String prefix;

  Logger(String prefix) {
    this.prefix = prefix;
  }

  public Logger productPrefix(String product) {
    return new Logger(prefix + product + ": ");
  }

  public void log(String msg) {
    System.out.println(prefix + msg);
  }

  public void echo(String msg) {
    System.out.println(prefix + msg);
  }

  public void error(String msg) {
    System.err.println(prefix + msg);
  }

  public void error(Throwable e) {
    System.err.print(prefix);
    e.printStackTrace();
  }
}
