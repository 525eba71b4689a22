/* Stand-in for the host agent's helpers for class bytecode processors. */
package org.zeroturnaround.javarebel.integration.support;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;

public class CBPs {
  private final CtClass ctClass;

  private CBPs(CtClass ctClass) {
    this.ctClass = ctClass;
  }

  public static CBPs process(ClassPool cp, CtClass ctClass) {
    return new CBPs(ctClass);
  }

  /** Inserts the code at the end of each constructor that calls super, so it runs once an instance. */
  public void insertAfterLeafCtors(String code) throws CannotCompileException {
    CtConstructor[] constructors = ctClass.getDeclaredConstructors();
    for (int i = 0; i < constructors.length; i++) {
      if (constructors[i].callsSuper()) {
        constructors[i].insertAfter(code);
      }
    }
  }
}
