/*
 * Makes Struts DynaActionFormClass resettable by adding the JrResettable interface and a jrReset
 * method that reruns introspect on the given FormBeanConfig. FormBeanConfigCBP's patched lookup
 * calls it on each fetch of a cached form class.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.struts.JrResettable;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class DynaActionFormClassCBP extends CacheAwareJavassistClassBytecodeProcessor {
	public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass) throws Exception {
		cp.importPackage("org.apache.struts.config.FormBeanConfig");
		
		ctClass.addInterface(cp.get(JrResettable.class.getName()));		
	    
	    // The parameter is typed Object, so it is cast back to FormBeanConfig; any other argument
	    // fails with ClassCastException.
	    CtMethod reset = CtNewMethod.make("public void jrReset(Object config) { " +
	    	" introspect((FormBeanConfig)config);" +
	    "}", ctClass);
	    ctClass.addMethod(reset);				
	}
}
