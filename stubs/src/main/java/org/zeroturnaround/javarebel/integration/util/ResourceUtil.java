/* Stand-in for the host agent's resource utilities. */
package org.zeroturnaround.javarebel.integration.util;

import java.net.URL;

import org.zeroturnaround.javarebel.Resource;
import org.zeroturnaround.javarebel.support.URLResource;

public class ResourceUtil {
  public static Resource asResource(URL url) {
    return new URLResource(url);
  }
}
