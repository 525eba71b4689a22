/*
 * When the class declares _getPortletRequestProcessor, injects at the start of include() a call
 * that passes the portlet request processor to AbstractStrutsReloader.reloadByRequestProcessor, so
 * config reloading also runs on portlet includes. The processor is first fetched with the request
 * argument $1; if that source does not compile, the no-argument form is inserted instead. Classes
 * without that method are left unchanged.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.struts.AbstractStrutsReloader;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;

public class StrutsPortletCBP extends CacheAwareJavassistClassBytecodeProcessor {
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		if (JavassistUtil.hasDeclaredMethod(ctClass, "_getPortletRequestProcessor")) {
			try {			
				ctClass.getDeclaredMethod("include").insertBefore(
						AbstractStrutsReloader.class.getName() + ".reloadByRequestProcessor(_getPortletRequestProcessor($1));");
			}
			catch (CannotCompileException exc) {
				// fall back to the variant without arguments
				ctClass.getDeclaredMethod("include").insertBefore(
						AbstractStrutsReloader.class.getName() + ".reloadByRequestProcessor(_getPortletRequestProcessor());");
			}
		}
	}
}
