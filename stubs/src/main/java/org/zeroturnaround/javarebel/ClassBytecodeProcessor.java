/* Stand-in for the host agent's class bytecode processor type. */
package org.zeroturnaround.javarebel;

public interface ClassBytecodeProcessor {
  /** Returns the new bytecode of the class that is loading. */
  byte[] process(ClassLoader cl, String classname, byte[] bytecode) throws Exception;
}
