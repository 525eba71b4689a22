/* Stand-in for the host agent's usage statistics: only logs the version. */
package org.zeroturnaround.javarebel.util;

import org.zeroturnaround.javarebel.LoggerFactory;

public class VersionStats {
  public static void reportPackageImplVersion(String name, Class klass) {
    Package p = klass.getPackage();
    LoggerFactory.getInstance().log(name + " version " + (p == null ? null : p.getImplementationVersion()));
  }
}
