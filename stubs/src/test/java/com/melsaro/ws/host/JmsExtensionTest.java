package com.melsaro.ws.host;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melsaro.ws.jms.JMSBridge;

public class JmsExtensionTest {
	private static final File HOME = new File("target/client home");

	/** WSJMSClient.jar on the class path, in a folder whose name has a space, with ext/tagging.jar
	 * beside it, packed as the jar tool does. */
	@BeforeClass
	public static void placeExtension() throws Exception {
		Files.copy(Paths.get("../jms/target/WSJMSClient.jar"), new File(HOME, "WSJMSClient.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		new File(HOME, "ext").mkdir();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(HOME, "ext/tagging.jar")))) {
			jar.putNextEntry(new JarEntry("jms_ext.properties"));
			jar.write(Files.readAllBytes(Paths.get("examples/jms_ext.properties")));
			String entry = TaggingWorkflowManager.class.getName().replace('.', '/') + ".class";
			jar.putNextEntry(new JarEntry(entry));
			jar.write(Files.readAllBytes(Paths.get("target/classes", entry)));
		}
	}

	@AfterClass
	public static void removeExtension() {
		new File(HOME, "ext/tagging.jar").delete();
		new File(HOME, "ext").delete();
		new File(HOME, "WSJMSClient.jar").delete();
	}

	@Test
	public void extensionWorkflowManagerIsUsed() throws Exception {
		JmsTestSupport.settings("ext");
		JMSBridge.init_jms();
		for (int session = 0; session < 2; session++) {
			JMSBridge.init_session();
			JMSBridge.send_message_queue("hi", "dynamicQueues/ext");
			assertEquals("TaggingWorkflowManager", JMSBridge.receive_message_queue("dynamicQueues/ext").getStringProperty("extension"));
			JMSBridge.finalize_session();
		}
		JMSBridge.finalize_jms();
	}
}
