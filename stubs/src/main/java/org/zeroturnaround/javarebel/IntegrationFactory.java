/*
 * Stand-in for the host agent: the agent's entry point, and the registry of class bytecode processors
 * that it runs on each class as that class loads.
 */
package org.zeroturnaround.javarebel;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class IntegrationFactory implements ClassFileTransformer {
  private static final IntegrationFactory INSTANCE = new IntegrationFactory();

  private final Map<String, ClassBytecodeProcessor> processors = new ConcurrentHashMap<String, ClassBytecodeProcessor>();

  public static IntegrationFactory getInstance() {
    return INSTANCE;
  }

  public void addIntegrationProcessor(String className, ClassBytecodeProcessor processor) {
    processors.put(className, processor);
  }

  public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytecode) {
    String className = name == null ? null : name.replace('/', '.');
    ClassBytecodeProcessor processor = className == null ? null : processors.get(className);
    if (processor == null) {
      return null;
    }
    try {
      return processor.process(loader, className, bytecode);
    }
    catch (Throwable e) {
      LoggerFactory.getInstance().error("Processing " + className + " failed, it loads unchanged.");
      LoggerFactory.getInstance().error(e);
      return null;
    }
  }

  public static void premain(String args, Instrumentation inst) {
    INSTANCE.addIntegrationProcessor("javax.servlet.http.HttpServlet", new JavassistClassBytecodeProcessor() {
      public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
        String requests = RequestIntegrationFactory.class.getName() + ".getInstance()";
        CtMethod service = ctClass.getDeclaredMethod("service", cp.get(new String[] {"javax.servlet.ServletRequest", "javax.servlet.ServletResponse"}));
        service.insertBefore(requests + ".beforeRequest();");
        service.insertAfter(requests + ".requestFinally();", true);
      }
    });
    for (Plugin plugin : ServiceLoader.load(Plugin.class)) {
      LoggerFactory.getInstance().echo("Starting plug-in " + plugin.getClass().getName());
      plugin.preinit();
    }
    inst.addTransformer(INSTANCE);
  }
}
