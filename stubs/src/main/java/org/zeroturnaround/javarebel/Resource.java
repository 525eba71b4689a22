/* Stand-in for the host agent's resource type. */
package org.zeroturnaround.javarebel;

public interface Resource {
  long lastModified();
}
