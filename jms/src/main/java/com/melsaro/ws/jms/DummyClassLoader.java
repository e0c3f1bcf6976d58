package com.melsaro.ws.jms;

/**
 * Class loader that is set as the thread context class loader on Java 1.2 and later.
 * It delegates to the default implementation; on Java 1.1 it loads nothing.
 */
public class DummyClassLoader extends ClassLoader {

	static boolean jdk12 = false;

	static {
		String version = System.getProperty("java.version");
		if (version == null || version.length() == 0) {
			version = System.getProperty("java.vm.version");
		} 
		// Only versions starting with "1.1" turn delegation off. java.vm.version is consulted only
		// when java.version is empty.
		if (!version.startsWith("1.1"))     {
			jdk12 = true;
		}
	}

	protected DummyClassLoader() {
	}

	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (jdk12) {
			return super.loadClass(name, resolve);
		}
		return null;
	}

	public static void setContextClassLoader() {
		if (jdk12) {
			// Each call installs a new loader whose parent is the system class loader.
			Thread.currentThread().setContextClassLoader(	new DummyClassLoader());
		}
	}

}
