package com.melsaro.ws.host;

import static com.melsaro.ws.host.JmsTestSupport.errorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.jms.BytesMessage;

import org.junit.Test;

import com.melsaro.ws.jms.JMSBridge;
import com.melsaro.ws.jms.JMSMessage;

public class JmsInitTest {

	@Test
	public void badSettingsGiveTheirCodesThenInitSucceeds() throws Exception {
		JmsTestSupport.settings("init");
		JMSBridge.jms_set_general_property("JNDI_InitialContextFactory", "com.example.NoSuchFactory");
		assertEquals("00022", errorCode(() -> JMSBridge.init_jms()));
		JMSBridge.jms_set_general_property("JNDI_InitialContextFactory", JmsTestSupport.FACTORY);
		JMSBridge.jms_set_general_property("ConnectionFactory", "NoSuchConnectionFactory");
		assertEquals("00023", errorCode(() -> JMSBridge.init_jms()));
		JMSBridge.jms_set_general_property("ConnectionFactory", "ConnectionFactory");
		JMSBridge.jms_set_general_property("SetCorbaOrb", "true");
		assertEquals(1, JMSBridge.init_jms());
		assertEquals(1, JMSBridge.init_session());
		JMSBridge.finalize_session();
		JMSBridge.finalize_jms();
	}

	@Test
	public void finalizeThenInitAgain() throws Exception {
		JmsTestSupport.settings("again");
		JMSBridge.jms_set_general_property("JMS_MESSAGE_TYPE", "BytesMessage");
		JMSBridge.init_jms();
		JMSBridge.init_session();
		JMSBridge.send_message_queue("before", "dynamicQueues/again");
		assertEquals(1, JMSBridge.finalize_session());
		assertEquals(1, JMSBridge.finalize_jms());
		assertEquals(1, JMSBridge.init_jms());
		assertEquals(1, JMSBridge.init_session());
		JMSBridge.send_message_queue("after", "dynamicQueues/again");
		JMSMessage after = JMSBridge.receive_message_queue("dynamicQueues/again");
		assertEquals("after", after.getMessageBody());
		assertTrue(after.getMessage() instanceof BytesMessage);
		JMSBridge.finalize_session();
		JMSBridge.finalize_jms();
	}
}
