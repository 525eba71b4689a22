/* Stand-in for the host agent's caching Javassist processor: this stand-in caches nothing. */
package org.zeroturnaround.javarebel.integration.support;

public abstract class CacheAwareJavassistClassBytecodeProcessor extends JavassistClassBytecodeProcessor {
}
