/*
 * Lets Struts PropertyMessageResources drop its message caches when a loaded properties file
 * changes. loadLocale records each locale file it can find as a monitored resource. checkUpdate,
 * called from getMessage, polls those resources at most once per configured check interval. On any
 * change it replaces the locales, messages and formats maps with empty ones, so later lookups load
 * the files again.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import java.util.Locale;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.bytecode.BadBytecode;
import org.zeroturnaround.javarebel.integration.struts.JrUpdatable;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class PropertyMessageResourcesCBP extends CacheAwareJavassistClassBytecodeProcessor {
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		cp.importPackage("java.util");
		cp.importPackage("java.net");
		cp.importPackage("org.zeroturnaround.javarebel");
		cp.importPackage("org.zeroturnaround.javarebel.support");
		cp.importPackage("org.zeroturnaround.javarebel.integration.struts");
		cp.importPackage("org.zeroturnaround.javarebel.integration.monitor");

		// Add JrUpdatable to PropertyMessageResources
		ctClass.addInterface(cp.get(JrUpdatable.class.getName()));

		// Add fields for the monitored files and the last check time
		addRequiredFields(cp, ctClass);

		// For loadLocale methods instrument insert monitored files storage
		patchLoadLocale(cp, ctClass);

		// Add checkUpdate method to PropertyMessageResources
		addCheckUpdateMethod(ctClass);

		// Make getMessage call checkUpdate
		patchGetMessage(cp, ctClass);
	}

	private void addRequiredFields(ClassPool cp, CtClass ctClass) throws CannotCompileException, NotFoundException {
		// Created lazily by the first loadLocale call; transient, so it is left out of
		// serialization.
		ctClass.addField(CtField.make("private transient HashMap _monitoredFiles = null;", ctClass));
		// Volatile, so a check time written by one request thread is visible to the others.
		ctClass.addField(CtField.make("private volatile long lastCheckTime;", ctClass));
	}

	// Registers the properties file of the loaded locale for monitoring
	private void patchLoadLocale(ClassPool cp, CtClass ctClass) throws CannotCompileException, NotFoundException {
		CtClass[] params = {cp.get(String.class.getName())};

		// Example: config "com.app.Messages" with locale key "en_US" gives
		// "com/app/Messages_en_US.properties", and an empty key gives
		// "com/app/Messages.properties". Each name is registered once, and only if the class
		// loader finds it.
		String template =
		 "String name = this.config.replace(\'.\', '/');" +
		 "if ($1.length() > 0) { " +
			"  name = name + \"_\" + $1;" +
			"}" +
		 "name = name + \".properties\";" +
		 "if (_monitoredFiles == null) { " +
		 "  _monitoredFiles  = new HashMap();" +
		 "}" +

		 "synchronized(_monitoredFiles) { " +
		 " if (!_monitoredFiles.containsKey(name)) { " +
		  " ClassLoader classLoader = Thread.currentThread().getContextClassLoader();" +
		  " if (classLoader == null) { " +
		  "    classLoader = super.getClass().getClassLoader();" +
		  "  }" +
		  " URL url = classLoader.getResource(name);" +
		  " if (url != null) { " +
		  "  _monitoredFiles.put(name, new MonitoredResource(new URLResource(url)));" +
		  "}" +
		"}" +
	"}";

		CtMethod m = ctClass.getDeclaredMethod( "loadLocale", params );
		m.insertBefore(template);
	}

	private void addCheckUpdateMethod(CtClass ctClass) throws CannotCompileException,
			BadBytecode {
		// Returns early while the current time is below lastCheckTime plus the interval: with last
		// 10000 and interval 3000, polling resumes at 13000. Using |= rather than || calls
		// modified() on every resource, not only up to the first change.
		CtMethod m = CtNewMethod.make(
		"public void checkUpdate() {" +
		" if (lastCheckTime + ConfigurationFactory.getInstance().getCheckInterval() > System.currentTimeMillis() || _monitoredFiles == null) { " +
		"   return;" +
		" }" +
		" boolean needsUpdate = false;" +
		" synchronized(_monitoredFiles) {" +
		"   for (Iterator i = _monitoredFiles.values().iterator(); i.hasNext(); ) { " +
		"     MonitoredResource m = (MonitoredResource) i.next();" +
		"     needsUpdate |= m.modified();" +
		"   }" +
		" }" +
		" lastCheckTime = System.currentTimeMillis();" +
		" if (needsUpdate) {" +
		"   LoggerFactory.getLogger(\"Struts1\").echo(\"Clearing Struts message cache.\");" +
		"   locales = new HashMap();" +
		"   messages = new HashMap();" +
		"   formats = new HashMap();" +
		" }" +
		"}", ctClass);
    m.getMethodInfo().getCodeAttribute().computeMaxStack();
    ctClass.addMethod(m);
	}

	private void patchGetMessage(ClassPool cp, CtClass ctClass) throws CannotCompileException, NotFoundException {
		CtClass[] params = cp.get( new String[]{Locale.class.getName(), String.class.getName() } );
		CtMethod m = ctClass.getDeclaredMethod( "getMessage", params );
		// Only this two-argument overload is patched here; the three-argument one is handled by
		// MessageResourcesCBP.
		m.insertBefore("checkUpdate();");
	}
}
