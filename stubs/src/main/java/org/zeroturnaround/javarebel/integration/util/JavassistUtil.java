/* Stand-in for the host agent's Javassist utilities. */
package org.zeroturnaround.javarebel.integration.util;

import javassist.CtClass;
import javassist.CtMethod;

public class JavassistUtil {
  public static boolean hasDeclaredMethod(CtClass ctClass, String name) {
    CtMethod[] methods = ctClass.getDeclaredMethods();
    for (int i = 0; i < methods.length; i++) {
      if (methods[i].getName().equals(name)) {
        return true;
      }
    }
    return false;
  }
}
