/*
 * Patches a Struts 1.3 ActionServlet: process runs ConfigReloader first, and both
 * parseModuleConfigFile overloads, String and URL, register each file they parse. Patches run in
 * order, so a failure skips the later ones, and it is logged and rethrown.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;

public class Struts13ActionServletCBP extends AbstractActionServletCBP {

	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		
		log(" === Starting to patch ActionServlet");
		try {
			cp.importPackage("java.net");

			patchProcess(ctClass);
			patchParseModuleConfigFileString(ctClass, cp);
			patchParseModuleConfigFileUrl(ctClass, cp);

		} catch (Exception e) {
			log(e.getMessage());
			throw e;
		}
	}

}
