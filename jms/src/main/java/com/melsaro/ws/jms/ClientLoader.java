/*
 * Loads the implementation classes behind the bridge interfaces, preferring classes from a client
 * extension jar and otherwise falling back to the built-in classes. loadExtension must run first:
 * it finds WSJMSClient.jar on the system class path, scans the ext directory beside it for jars
 * that hold jms_ext.properties, and keeps the last such jar open together with the properties read
 * from it. Each load method then passes an interface name to loadImpl. loadImpl reads the
 * extension class name from those properties, defines that class from the kept jar through
 * findClass, and uses the default class when either step yields nothing.
 */
package com.melsaro.ws.jms;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClientLoader extends ClassLoader {
	private JarFile  extensionJar;

	public ClientLoader(ClassLoader parent) {
		super(parent);
	}
	public ClientLoader() {
	}
	
	public Class<?> findClass(String name)
	{
  // A class already defined from the jar is handed out again, as it can be defined only once.
  Class<?> loaded = findLoadedClass(name);
  if (loaded != null) {
    return loaded;
  }
  // Returns null rather than throwing when the class is absent, so loadImpl can test the result
  // and fall back to the default implementation.
  byte[] classData = loadClassData(name);
  if (classData == null) {
    return null;
  }
  return defineClass(name, classData, 0, classData.length);
	}
 
	private byte[] loadClassData(String name) {
		try {
			if (extensionJar == null) {
				return null;
			}
			// The binary name a.b.C is stored in the jar as the entry a/b/C.class; defineClass
			// takes the binary name itself.
			JarEntry jar_entry = extensionJar.getJarEntry(name.replace('.', '/') + ".class");
			if (jar_entry == null) {
				return null;
			}
			 InputStream is = extensionJar.getInputStream(jar_entry);
			 
			 // The buffer is sized from available(); an entry that reports zero bytes is treated
			 // as not found.
			 int numberOfBytes = is.available();
			 if (numberOfBytes == 0) {
				 is.close();
				 return null;
			 }
			 byte[] arr = new byte[numberOfBytes];
			 int numRead = 0;
			 // read may return fewer bytes than asked, so the loop keeps reading until the buffer
			 // is full, and stops early at end of stream.
			 while (numRead < numberOfBytes) {
				 int count = is.read(arr, numRead, numberOfBytes - numRead);
				 if (count < 0) {
					 break;
				 }
				 numRead += count;
			 }
			 is.close();
			 return arr;
		} catch (IOException ex) {
			// Any read failure is reported as a missing class, which sends loadImpl to the default
			// implementation.
			return null;
		}
	}

	public Class<?> loadConnectionManager() throws ClassNotFoundException {	
		return loadImpl("IConnectionManager");
	}

	public Class<?> loadSessionManager() throws ClassNotFoundException {
		return loadImpl("ISessionManager");
	}

	public Class<?> loadWorkflowManager() throws ClassNotFoundException {
		return loadImpl("IWorkflowManager");
	}
	
	public Class<?> loadJMSSupport() throws ClassNotFoundException {
		return loadImpl("IJMSSupport");
	}
	
	private Class<?> loadImpl(String interfaceName) throws ClassNotFoundException {
		Class<?> implementation = null;
		String className = getClientExtension(interfaceName);
		if (className != null) { 
			implementation = findClass(className);
			if (implementation == null) {
				// The defaults are resolved with Class.forName, which uses the loader that defined
				// ClientLoader rather than the extension jar.
				implementation = Class.forName(getDefaultImpl(interfaceName));
			}
		} else {
			implementation = Class.forName(getDefaultImpl(interfaceName));			
		}		
		return implementation;
	}

	private String getClientExtension(String interfaceName) {
		return extensionProperties.getProperty(interfaceName);
	}

	public void loadExtension() throws Exception {

		URL url = ClassLoader.getSystemResource("WSJMSClient.jar");
		if (url == null) {
			return;
		}

		// the decoded path: an escaped one such as "/a%20b" names no file
		File lr_classes =new File(url.toURI().getSchemeSpecificPart());
		if (!lr_classes.exists())
			return;

		// Extensions are expected in an ext directory that sits next to WSJMSClient.jar.
		File ext_directory = new File(lr_classes.getParent() + File.separator + "ext");
		if (!ext_directory.exists())
			return;
		
		File[] extensions = ext_directory.listFiles(new FilenameFilter() {			
			public boolean accept(File dir, String name) {
				if (name.endsWith(".jar")) {
					return true;
				}
				return false;
			}
		});	

		if (extensions == null || extensions.length == 0) {
			return;
		}
		
		// Every jar that holds jms_ext.properties replaces the previously kept jar, while its
		// properties are added to those already read, so a later jar overrides earlier ones key by
		// key. Jars without the file are closed straight away.
		for (int i=0; i<extensions.length; i++) {
			JarFile jar = new JarFile(extensions[i]);
			JarEntry jms_ext_properties = jar.getJarEntry("jms_ext.properties");
			if (jms_ext_properties != null) {
				// classes already defined from a replaced jar stay loaded
				if (extensionJar != null) {
					extensionJar.close();
				}
				extensionJar = jar;
				InputStream is = extensionJar.getInputStream( jms_ext_properties );
				extensionProperties.load(is);
				is.close();
			} else {
				jar.close();
			}
		}
	}
	
	protected String getDefaultImpl(String interface_name) {
		if (interface_name.equals("IConnectionManager")) {
			return "com.melsaro.ws.jms.ConnectionManagerImpl";
		}
		if (interface_name.equals("ISessionManager")) {
			return "com.melsaro.ws.jms.SessionManagerImpl";
		}
		if (interface_name.equals("IJMSSupport")) {
			return "com.melsaro.ws.jms.JMSSupportImpl";
		}
		if (interface_name.equals("IWorkflowManager")) {
			return "com.melsaro.ws.jms.WorkflowManagerImpl";
		}
		return "";
	}

	/**
	 * Maps interface names such as IConnectionManager to extension class names; it stays empty
	 * until loadExtension finds a jar, so loadImpl then uses only the defaults.
	 */
	private Properties extensionProperties = new Properties();

}
