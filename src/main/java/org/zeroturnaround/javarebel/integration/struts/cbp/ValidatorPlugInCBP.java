/*
 * Before the validator plug-in's init runs, passes init's first argument and the plug-in's
 * pathnames field to ValidatorPluginUtils.registerPathnames, so the validation file list is
 * recorded each time the plug-in initializes.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.struts.ValidatorPluginUtils;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class ValidatorPlugInCBP extends CacheAwareJavassistClassBytecodeProcessor {	
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		ctClass.getDeclaredMethod("init").insertBefore("{ " +
		 ValidatorPluginUtils.class.getName() + ".registerPathnames($1, this.pathnames); " +
		 "}");
	}
}
