package com.melsaro.ws.host;

import static com.melsaro.ws.host.JmsTestSupport.errorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melsaro.ws.jms.JMSBridge;
import com.melsaro.ws.jms.JMSMessage;
import com.melsaro.ws.jms.JMSMessagesContainer;

public class JmsBridgeTest {
	private static Connection responderConnection;

	@BeforeClass
	public static void init() throws Exception {
		JmsTestSupport.settings("bridge");
		JMSBridge.jms_set_general_property("auto_generate_selector", "1");
		assertEquals(1, JMSBridge.init_jms());
		assertEquals(1, JMSBridge.init_session());
		startResponder();
	}

	@AfterClass
	public static void finish() throws Exception {
		responderConnection.close();
		JMSBridge.finalize_session();
		JMSBridge.finalize_jms();
	}

	/** Answers each request on queue "requests" with "re:" + body, correlated by the request's
	 * correlation ID or, when it has none, its message ID. */
	private static void startResponder() throws Exception {
		responderConnection = new ActiveMQConnectionFactory("vm://bridge?broker.persistent=false&broker.useJmx=false").createConnection();
		final Session session = responderConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		final MessageProducer producer = session.createProducer(null);
		MessageConsumer consumer = session.createConsumer(session.createQueue("requests"));
		consumer.setMessageListener(request -> {
			try {
				TextMessage reply = session.createTextMessage("re:" + ((TextMessage) request).getText());
				String correlation = request.getJMSCorrelationID();
				reply.setJMSCorrelationID(correlation != null ? correlation : request.getJMSMessageID());
				producer.send(request.getJMSReplyTo(), reply);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		responderConnection.start();
	}

	@Test
	public void queueSendReceiveWithHeadersPropertiesAndTypes() throws Exception {
		JMSBridge.jms_set_message_property("JMSCorrelationID", "c-1");
		JMSBridge.jms_set_message_property("JMSPriority", "7");
		JMSBridge.jms_set_message_property("color", "red");
		assertEquals(1, JMSBridge.send_message_queue("hello", "dynamicQueues/q1"));
		JMSMessage m = JMSBridge.receive_message_queue("dynamicQueues/q1");
		assertEquals("hello", m.getMessageBody());
		assertEquals("c-1", m.getJMSCorrelationID());
		assertEquals(7, m.getJMSPriority());
		assertEquals("red", m.getStringProperty("color"));
		assertTrue(m.getMessage() instanceof TextMessage);

		JMSBridge.jms_set_message_property("contentType", "application/octet-stream");
		JMSBridge.send_message_queue("raw", "dynamicQueues/q1");
		m = JMSBridge.receive_message_queue("dynamicQueues/q1");
		assertTrue(m.getMessage() instanceof BytesMessage);
		assertEquals("raw", m.getMessageBody());

		JMSBridge.jms_set_general_property("JMS_MESSAGE_TYPE", "bytesMessage");
		JMSBridge.send_message_queue("typed", "dynamicQueues/q1");
		JMSBridge.jms_set_general_property("JMS_MESSAGE_TYPE", "Default");
		assertTrue(JMSBridge.receive_message_queue("dynamicQueues/q1").getMessage() instanceof BytesMessage);

		Session other = responderConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		other.createProducer(other.createQueue("q1")).send(other.createTextMessage());
		assertNull(JMSBridge.receive_message_queue("dynamicQueues/q1").getMessageBody());

		JMSBridge.set_receive_timeout(100);
		assertEquals("00013", errorCode(() -> JMSBridge.receive_message_queue("dynamicQueues/q1")));
		JMSBridge.set_receive_timeout(3000);
		JMSBridge.send_message_queue("later", "dynamicQueues/q1");
		assertEquals("later", JMSBridge.receive_message_queue("dynamicQueues/q1").getMessageBody());
	}

	@Test
	public void requestReplyByCorrelationTemporaryQueueAndGeneratedSelector() throws Exception {
		JMSBridge.jms_set_message_property("JMSCorrelationID", "corr-7");
		JMSMessage reply = JMSBridge.send_receive_message_queue("one", "dynamicQueues/requests", "dynamicQueues/replies");
		assertEquals("re:one", reply.getMessageBody());
		assertEquals("corr-7", reply.getJMSCorrelationID());

		reply = JMSBridge.send_receive_message_queue("two", "dynamicQueues/requests", "");
		assertEquals("re:two", reply.getMessageBody());
		assertTrue(reply.getJMSDestination(), reply.getJMSDestination().startsWith("temp-queue://"));

		// a reply for somebody else waits first; the generated selector passes it by
		JMSBridge.jms_set_message_property("JMSCorrelationID", "other");
		JMSBridge.send_message_queue("decoy", "dynamicQueues/replies2");
		reply = JMSBridge.send_receive_message_queue("three", "dynamicQueues/requests", "dynamicQueues/replies2");
		assertEquals("re:three", reply.getMessageBody());
		assertEquals("decoy", JMSBridge.receive_message_queue("dynamicQueues/replies2").getMessageBody());
	}

	@Test
	public void durableTopicSubscription() throws Exception {
		assertEquals(1, JMSBridge.subscribe_topic("sub1", "dynamicTopics/news"));
		assertEquals(1, JMSBridge.publish_message_topic("flash", "dynamicTopics/news"));
		assertEquals("flash", JMSBridge.receive_message_topic("sub1", "dynamicTopics/news").getMessageBody());
		assertEquals("00018", errorCode(() -> JMSBridge.receive_message_topic("nobody", "dynamicTopics/news")));
	}

	@Test
	public void browseLeavesMessagesOnTheQueue() throws Exception {
		JMSBridge.send_message_queue("a", "dynamicQueues/browsed");
		JMSBridge.send_message_queue("b", "dynamicQueues/browsed");
		JMSMessagesContainer browsed = JMSBridge.browse_queue("dynamicQueues/browsed");
		assertEquals(2, browsed.getMessages().length);
		assertEquals("a", browsed.getMessages()[0].getMessageBody());
		assertEquals("a", JMSBridge.receive_message_queue("dynamicQueues/browsed").getMessageBody());
		assertEquals("b", JMSBridge.receive_message_queue("dynamicQueues/browsed").getMessageBody());
	}
}
