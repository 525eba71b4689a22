/*
 * Rewrites the Struts ActionServlet bytecode so each servlet instance carries a reloader. The
 * reloader is told the struts-config file locations, has reload() called at the start of each
 * request, and is destroyed with the servlet. process adds the final strutsReloader field, the
 * JrActionServlet interface and its getter, then applies either the Struts 1.0 or the later patch
 * set, and finally patchInit. Request methods and init() bracket their work with
 * FormBeanConfigCBP.setContext, so that class's patched form lookup can find the current servlet
 * context on the same thread.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.struts.JrActionServlet;
import org.zeroturnaround.javarebel.integration.support.CBPs;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class ActionServletCBP extends CacheAwareJavassistClassBytecodeProcessor {
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		// Imported packages let the injected source strings use short names such as VersionStats,
		// StrutsReloader and Struts10Reloader.
		cp.importPackage("org.zeroturnaround.javarebel.integration.struts");
		cp.importPackage("org.zeroturnaround.javarebel.util");
		CBPs.process(cp, ctClass).insertAfterLeafCtors("VersionStats.reportPackageImplVersion(\"struts\", getClass());");

		// A declared reload() method is taken as the Struts 1.0 marker; without it, the later
		// patch set is used.
		boolean isStruts10 = false;
		try {
			ctClass.getDeclaredMethod("reload");
			isStruts10 = true;
		} catch (NotFoundException exc) {
			isStruts10 = false;
		}

		// Being final, the field must be assigned during construction; both patch sets do this by
		// appending an assignment to each constructor that calls super.
		ctClass.addField(CtField.make("final org.zeroturnaround.javarebel.integration.struts.AbstractStrutsReloader strutsReloader;", ctClass));
		ctClass.addInterface(cp.get(JrActionServlet.class.getName()));
		ctClass.addMethod(CtMethod.make("public org.zeroturnaround.javarebel.integration.struts.AbstractStrutsReloader getStrutsReloader() { " +
			" return strutsReloader;" +
		"}", ctClass));

		if (isStruts10) {
			processStruts10(cp, cl, ctClass);
		} else {
			processStruts(cp, cl, ctClass);
		}

		// Runs after the version-specific patches, which set up the strutsReloader field that the
		// enable and destroy calls use.
		patchInit(cp, cl, ctClass);
	}

	private void patchInit(ClassPool cp, ClassLoader cl, CtClass ctClass) throws CannotCompileException, NotFoundException {
		try {
			CtMethod method = ctClass.getDeclaredMethod("init");
			// The context is set before init() runs, and the asFinally insertAfter below clears it
			// even if init() throws.
			method.insertBefore("" + FormBeanConfigCBP.class.getName() + ".setContext(getServletContext());");
			// the reloader is only enabled once init() has completed
			method.insertAfter("" + FormBeanConfigCBP.class.getName() + ".setContext(null);strutsReloader.enable();", true);
		}
		catch (NotFoundException exc) {
			// no declared init(): enable the reloader from the constructors instead
			CtConstructor[] constructors = ctClass.getConstructors();
			for (int i = 0; i < constructors.length; i++) {
				CtConstructor constructor = constructors[i];
				// Constructors that delegate to this(...) are skipped, so each construction path
				// runs enable() once.
				if (constructor.callsSuper()) {
					constructor.insertAfter("strutsReloader.enable();");
				}
			}
		}
		// destroy() must be declared; if it is not, NotFoundException propagates out of process.
		ctClass.getDeclaredMethod("destroy").insertBefore("strutsReloader.destroy();");
	}


	/**
	 * Struts 1.0 path: the reloader is a Struts10Reloader, and the single config path is read from
	 * the config field after init() has set it.
	 */
	private void processStruts10(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		CtConstructor[] constructors = ctClass.getConstructors();
		for (int i = 0; i < constructors.length; i++) {
			CtConstructor constructor = constructors[i];
			if (constructor.callsSuper()) {
				constructor.insertAfter("strutsReloader = new Struts10Reloader($0);");
			}
		}

		patchProcess(ctClass);
		ctClass.getDeclaredMethod("init").insertAfter("strutsReloader.addConfigFileByPath(getServletContext(), config);");
	}

	/**
	 * Each parseModuleConfigFile variant that is present registers the config file it is about to
	 * parse; absent variants are skipped.
	 */
	private void processStruts(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		patchConstructors(ctClass);
		patchProcess(ctClass);
		patchStruts11ParseModuleConfigFile(ctClass, cp);
		patchParseModuleConfigFileString(ctClass, cp);
		patchParseModuleConfigFileUrl(ctClass, cp);
	}

	/**
	 * Initializes the reloader field in constructors that call super.
	 * <code>
	 *	public ActionServlet() {
	 *		super();
	 *		strutsReloader = new StrutsReloader(this);
	 *	}
	 * </code>
	 */
	private void patchConstructors(CtClass ctClass) throws Exception {
		CtConstructor[] constructors = ctClass.getConstructors();
		for (int i = 0; i < constructors.length; i++) {
			CtConstructor constructor = constructors[i];
			// Skipping constructors that call this(...) keeps the final field from being assigned
			// twice on one construction path.
			if (constructor.callsSuper()) {
				constructor.insertAfter("strutsReloader = new StrutsReloader($0);");
			}
		}
	}

	/**
	 * <code>
	 *	protected void doGet(HttpServletRequest request, HttpServletResponse response){
	 * 		FormBeanConfigCBP.setContext(getServletContext());
	 * 		strutsReloader.reload();
	 * 		...
	 * 		FormBeanConfigCBP.setContext(null);
	 *	}
	 * </code>
	 */
	private void patchProcess(CtClass ctClass) throws Exception {
		// All three methods must be declared; a missing one throws NotFoundException out of
		// process.
		String[] methods = {"doGet", "doPost", "process"};
		for (int i = 0; i < methods.length; i++) {
			CtMethod processMethod = ctClass.getDeclaredMethod(methods[i]);
			// The context is set before reload() so that form bean lookups during the request
			// resolve against this servlet's cache.
			processMethod.insertBefore("" + FormBeanConfigCBP.class.getName() + ".setContext(getServletContext());strutsReloader.reload();");
			// With asFinally true, the ThreadLocal is cleared on both normal and exceptional exit,
			// so a reused request thread does not keep a previous context.
			processMethod.insertAfter("" + FormBeanConfigCBP.class.getName() + ".setContext(null);", true);
		}
	}

	/** Captures the struts-config file path passed as the fifth argument. */
	private void patchStruts11ParseModuleConfigFile(CtClass ctClass, ClassPool cp) throws Exception {
		try {
			CtMethod parseModuleConfigFileMethod = ctClass.getDeclaredMethod("parseModuleConfigFile",
					cp.get(new String[] {String.class.getName(), String.class.getName(), "org.apache.struts.config.ModuleConfig", "org.apache.commons.digester.Digester", String.class.getName()}));

			// $5 is the fifth, String parameter, the config path, registered relative to the
			// servlet context before parsing starts.
			parseModuleConfigFileMethod.insertBefore("strutsReloader.addConfigFileByPath(getServletContext(), $5);");
		}
		catch (NotFoundException exc) {
			// method not present in this Struts version
		}
	}

	/**
	 * Capture struts-config file location given as a path.
	 */
	private void patchParseModuleConfigFileString(CtClass ctClass, ClassPool cp) throws Exception {
		try {
			CtClass digesterClass = cp.get("org.apache.commons.digester.Digester");
			CtClass stringClass = cp.get("java.lang.String");
			CtClass[] argTypes = {digesterClass, stringClass};
			CtMethod parseModuleConfigFileMethod = ctClass.getDeclaredMethod("parseModuleConfigFile", argTypes);

			// $2 is the String path argument.
			parseModuleConfigFileMethod.insertBefore("strutsReloader.addConfigFileByPath(getServletContext(), $2);");
		}
		catch (NotFoundException exc) {
			// method not present in this Struts version
		}
	}

	/**
	 * Capture struts-config file location given as a URL.
	 */
	private void patchParseModuleConfigFileUrl(CtClass ctClass, ClassPool cp) throws Exception {
		try {
			CtClass digesterClass = cp.get("org.apache.commons.digester.Digester");
			CtClass urlClass = cp.get("java.net.URL");
			CtClass[] argTypes = {digesterClass, urlClass};
			CtMethod parseModuleConfigFileMethod = ctClass.getDeclaredMethod("parseModuleConfigFile", argTypes);

			// $2 is the URL argument; it is registered directly, with no servlet context needed.
			parseModuleConfigFileMethod.insertBefore("strutsReloader.addConfigFileByURL($2);");
		}
		catch (NotFoundException exc) {
			// method not present in this Struts version
		}
	}
}
