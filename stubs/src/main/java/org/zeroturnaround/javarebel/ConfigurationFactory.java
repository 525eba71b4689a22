/* Stand-in for the host agent's configuration: only the interval between file checks. */
package org.zeroturnaround.javarebel;

public class ConfigurationFactory {
  private static final ConfigurationFactory INSTANCE = new ConfigurationFactory();

  public static ConfigurationFactory getInstance() {
    return INSTANCE;
  }

  /** Milliseconds between two checks of a file, from the system property agent.checkInterval. */
  public long getCheckInterval() {
    return Long.getLong("agent.checkInterval", 1000).longValue();
  }
}
