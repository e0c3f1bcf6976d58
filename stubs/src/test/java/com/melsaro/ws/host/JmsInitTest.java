package com.melsaro.ws.host;

import static com.melsaro.ws.host.JmsTestSupport.errorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.jms.BytesMessage;
import javax.jms.Connection;

import org.apache.activemq.ActiveMQConnectionFactory;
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

	@Test
	public void connectionThatFailedToStartIsReplaced() throws Exception {
		JmsTestSupport.settings("clientid");
		JMSBridge.jms_set_general_property("connections_per_process", "1");
		Connection other = new ActiveMQConnectionFactory("vm://clientid?broker.persistent=false&broker.useJmx=false").createConnection();
		other.setClientID("ID_" + ManagementFactory.getRuntimeMXBean().getName() + "_1");
		JMSBridge.init_jms();
		JMSBridge.init_session();
		assertEquals("00002", errorCode(() -> JMSBridge.send_message_queue("lost", "dynamicQueues/retry")));
		other.close();
		JMSBridge.send_message_queue("kept", "dynamicQueues/retry");
		assertEquals("kept", JMSBridge.receive_message_queue("dynamicQueues/retry").getMessageBody());
		JMSBridge.finalize_session();
		JMSBridge.finalize_jms();
	}
}
