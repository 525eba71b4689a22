/*
 * Holds the Javassist edits shared by the Struts ActionServlet processors. Each patch method finds
 * one method declared on the ActionServlet class being loaded and prepends a static call into
 * ConfigReloader or ConfigReloaderStruts10, or it adds a getConfig accessor. Subclasses choose
 * which patches to apply and in what order. The process hooks hand over the servlet itself. The
 * parseModuleConfigFile hooks record each config file as it is parsed, by path or by URL.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public abstract class AbstractActionServletCBP extends JavassistClassBytecodeProcessor {

	private static final Logger logger = LoggerFactory.getInstance();

	protected void patchProcess(CtClass ctClass) throws Exception {
		log("====== Patching org.apache.struts.action.ActionServlet#process (Struts1.1+ variant)");

		// With no parameter types, Javassist takes a method named process that this class declares
		// itself, and it throws if there is none.
		CtMethod processMethod = ctClass.getDeclaredMethod("process");
		// $0 is the patched servlet, so the reloader runs before the rest of process on every
		// call.
		processMethod.insertBefore("org.zeroturnaround.javarebel.integration.struts.ConfigReloader.run($0);");
	}

	protected void patchProcessStruts10(CtClass ctClass) throws Exception {
		log("====== Patching org.apache.struts.action.ActionServlet#process (Struts1.0 variant)");

		CtMethod processMethod = ctClass.getDeclaredMethod("process");
		processMethod.insertBefore("org.zeroturnaround.javarebel.integration.struts.ConfigReloaderStruts10.run($0);");
	}

	protected void patchStruts11ParseModuleConfigFile(CtClass ctClass) throws Exception {
		log("====== Patching org.apache.struts.action.ActionServlet#parseModuleConfigFile");

		CtMethod parseModuleConfigFileMethod = ctClass.getDeclaredMethod("parseModuleConfigFile");
		// $5 is the fifth parameter of the matched overload, and getServletContext() resolves
		// against the patched servlet.
		parseModuleConfigFileMethod.insertBefore("org.zeroturnaround.javarebel.integration.struts.ConfigReloader.addConfigFileByPath(getServletContext(), $5);");
	}

	protected void patchParseModuleConfigFileString(CtClass ctClass, ClassPool cp) throws Exception {
		log("====== Patching org.apache.struts.action.ActionServlet#parseModuleConfigFile(Digester, String)");

		// Both types are resolved through the pool so the overload can be matched exactly, since
		// more than one parseModuleConfigFile may exist.
		CtClass digesterClass = cp.get("org.apache.commons.digester.Digester");
		CtClass stringClass = cp.get("java.lang.String");
		CtClass[] argTypes = { digesterClass, stringClass };

		CtMethod parseModuleConfigFileMethod = ctClass.getDeclaredMethod("parseModuleConfigFile", argTypes);
		// $1 is the Digester and $2 is the config path string.
		parseModuleConfigFileMethod.insertBefore("org.zeroturnaround.javarebel.integration.struts.ConfigReloader.addConfigFileByPath(getServletContext(), $2);");
	}

	protected void patchParseModuleConfigFileUrl(CtClass ctClass, ClassPool cp) throws Exception {
		log("====== Patching org.apache.struts.action.ActionServlet#parseModuleConfigFile(Digester, Url)");

		CtClass digesterClass = cp.get("org.apache.commons.digester.Digester");
		CtClass urlClass = cp.get("java.net.URL");
		CtClass[] argTypes = { digesterClass, urlClass };

		CtMethod parseModuleConfigFileMethod = ctClass.getDeclaredMethod("parseModuleConfigFile", argTypes);
		// The URL is passed alone, with no servlet context.
		parseModuleConfigFileMethod.insertBefore("org.zeroturnaround.javarebel.integration.struts.ConfigReloader.addConfigFileByURL($2);");
	}

	protected void patchAddGetConfig(CtClass actionServletClass, ClassPool cp) throws Exception {
		log("====== Adding mehtod org.apache.struts.action.ActionServlet#getConfig()");

		CtClass stringClass = cp.get("java.lang.String");
		CtMethod getConfigMethod = new CtMethod(stringClass, "getConfig", new CtClass[] {}, actionServletClass);
		// The body reads a field named config on the servlet, so compilation fails unless the
		// class has one that fits a String return.
		getConfigMethod.setBody("return config;");
		actionServletClass.addMethod(getConfigMethod);

		log("     --- method added successfully!");
	}

	/**
	 * Subclasses log through here so every patch message goes to the one shared logger.
	 */
	protected void log(String msg) {
		logger.log(msg);
	}
}
