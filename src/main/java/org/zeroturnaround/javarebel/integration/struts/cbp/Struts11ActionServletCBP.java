/*
 * Patches a Struts 1.1 ActionServlet so that process first runs ConfigReloader on the servlet, and
 * parseModuleConfigFile registers its fifth argument as a config path. Failures are logged, then
 * rethrown.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;

public class Struts11ActionServletCBP extends AbstractActionServletCBP {

	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		
		log(" === Starting to patch ActionServlet");
		try {
			cp.importPackage("java.net");

			patchProcess(ctClass);
			patchStruts11ParseModuleConfigFile(ctClass);

		} catch (Exception e) {
			log(e.getMessage());
			throw e;
		}
	}

}
