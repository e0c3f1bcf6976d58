package com.melsaro.ws.host;

import com.melsaro.ws.jms.JMSBridge;
import com.melsaro.ws.jms.MercJMSException;

/** Settings for the bridge against an embedded ActiveMQ broker, and a check of error codes. */
class JmsTestSupport {
	static final String FACTORY = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";

	static void settings(String broker) throws MercJMSException {
		System.loadLibrary("hoststub");
		JMSBridge.jms_set_general_property("JNDI_InitialContextFactory", FACTORY);
		JMSBridge.jms_set_general_property("JNDI_provider_URL", "vm://" + broker + "?broker.persistent=false&broker.useJmx=false");
		JMSBridge.jms_set_general_property("ConnectionFactory", "ConnectionFactory");
		JMSBridge.jms_set_general_property("msg_timeout", "3000");
	}

	interface Call {
		void run() throws Exception;
	}

	static String errorCode(Call call) throws Exception {
		try {
			call.run();
		} catch (MercJMSException e) {
			return e.getErrorCode();
		}
		throw new AssertionError("no MercJMSException");
	}
}
