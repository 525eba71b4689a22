/*
 * Caches DynaActionFormClass instances per servlet context and form name, and re-introspects a
 * cached instance against the current FormBeanConfig on every fetch. process keeps the original
 * getDynaActionFormClass as a "__"-prefixed copy and rewrites the body to go through getMap. Code
 * injected by ActionServletCBP sets the thread's context around init and request handling. Outside
 * those windows, getMap logs an error and returns null, and the original method is used.
 */
package org.zeroturnaround.javarebel.integration.struts.cbp;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.struts.JrResettable;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class FormBeanConfigCBP extends CacheAwareJavassistClassBytecodeProcessor {
	/**
	 * Holds the servlet context of the init or request running on this thread.
	 */
	private static final ThreadLocal context = new ThreadLocal();
	/**
	 * Context keys are held weakly, so an entry can go once its context is unreferenced; each
	 * value maps form name to DynaActionFormClass.
	 */
	private static final Map map = new WeakHashMap();
	
	public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass) throws Exception {
		cp.importPackage("java.util");
		cp.importPackage("org.apache.struts.action.DynaActionFormClass");
		cp.importPackage("org.zeroturnaround.javarebel");
		
		CtMethod method = null;
		try {
			method = ctClass.getDeclaredMethod("getDynaActionFormClass");
		} catch (NotFoundException ex) {
			// nothing to patch without getDynaActionFormClass
			return;
		}
		
		CtMethod original = CtNewMethod.copy(method, "__" + method.getName(), ctClass, null);			
		ctClass.addMethod(original);
		// Example: forms named "loginForm" in two webapps land in different inner maps, while
		// repeated lookups in one webapp return the same instance, reset each time.
		method.setBody("{ " +
			" if (dynaActionFormClass != null) { " +
			"    return " + original.getName() + "($$); " +
			" } " +
			" String formName = this.getName(); " +
			" DynaActionFormClass formClass = null; " +
			" Map jrMap = " +
				FormBeanConfigCBP.class.getName() + ".getMap(formName); " +
			" if (jrMap == null) { " +
			"    return " + original.getName() + "($$); " +
			" } " +
			" synchronized (jrMap) { " +
			" formClass = (DynaActionFormClass)jrMap.get(formName); " +
			" if(formClass == null) { " +
			"   formClass = " + original.getName() + "($$); " +
			"   jrMap.put(formName, formClass); " +
			" } " +
			" } " +
			" ((" + JrResettable.class.getName() + ")formClass).jrReset(this); " +
			" return formClass; " +
		"}");
	}
	
	public static void setContext(Object value) {
		context.set(value);
	}
	
	/**
	 * Synchronized because WeakHashMap is not thread-safe and the inner map is created on first
	 * use.
	 */
	public static synchronized Map getMap(String id) {
		if (context.get() == null) {
			LoggerFactory.getLogger("Struts").error("Failed to identify context.");
			LoggerFactory.getLogger("Struts").error(new Exception());
			// without a known context the original behaviour is used
			return null;
		}
		Map inner = (Map)map.get(context.get());
		if (inner == null) {
			inner = new HashMap();
			map.put(context.get(), inner);
		}
		return inner;
	}
}
