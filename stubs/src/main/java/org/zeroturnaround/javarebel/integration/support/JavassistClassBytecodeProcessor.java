/* Stand-in for the host agent's Javassist processor: edits the loading class through a CtClass. */
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;

public abstract class JavassistClassBytecodeProcessor implements ClassBytecodeProcessor {
  public byte[] process(ClassLoader cl, String classname, byte[] bytecode) throws Exception {
    ClassPool cp = new ClassPool(true);
    if (cl != null) {
      cp.insertClassPath(new LoaderClassPath(cl));
    }
    CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
    process(cp, cl, ctClass);
    return ctClass.toBytecode();
  }

  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;
}
