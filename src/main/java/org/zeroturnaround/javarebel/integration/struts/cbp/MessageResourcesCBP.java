/*
 * Makes MessageResources.getMessage(Locale, String, Object[]) first call checkUpdate when the
 * instance implements JrUpdatable, which PropertyMessageResourcesCBP adds, so file changes are
 * noticed on the lookup that takes arguments.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import java.util.Locale;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.struts.JrUpdatable;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class MessageResourcesCBP extends CacheAwareJavassistClassBytecodeProcessor {
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		cp.importPackage("java.util");

		ctClass.getDeclaredMethod("getMessage", cp.get(new String[]{Locale.class.getName(), String.class.getName(), Object[].class.getName()})).insertBefore(
				 "if ($0 instanceof " + JrUpdatable.class.getName() + ") { " +
			 " ((" + JrUpdatable.class.getName() + ")$0).checkUpdate();" +
		 "}");
	}
}
