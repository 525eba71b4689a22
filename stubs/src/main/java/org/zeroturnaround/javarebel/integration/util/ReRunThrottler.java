/* Stand-in for the host agent's throttler of repeated checks. */
package org.zeroturnaround.javarebel.integration.util;

import org.zeroturnaround.javarebel.ConfigurationFactory;

public class ReRunThrottler {
  private long lastRun = Long.MIN_VALUE / 2;

  /** True while the check interval since the last call that was let through has not passed. */
  public synchronized boolean shouldThrottle() {
    long now = System.currentTimeMillis();
    if (now - lastRun < ConfigurationFactory.getInstance().getCheckInterval()) {
      return true;
    }
    lastRun = now;
    return false;
  }
}
