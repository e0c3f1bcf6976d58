package com.melsaro.ws.host;

import javax.jms.Queue;
import javax.jms.Session;

import com.melsaro.ws.jms.WorkflowManagerImpl;

/**
 * STAND-IN for a customer's client extension of the JMS bridge: a workflow manager that tags each
 * message it sends to a queue with the property extension=TaggingWorkflowManager. Packed into a jar
 * under ext/ beside WSJMSClient.jar with a jms_ext.properties naming it (see the README).
 */
public class TaggingWorkflowManager extends WorkflowManagerImpl {

	public void sendMessage(Session session, Queue queue, Queue replyTo, byte[] message) throws Exception {
		setMessageProperty("extension", getClass().getSimpleName());
		super.sendMessage(session, queue, replyTo, message);
	}
}
