/*
 * Interface of the per-user JMS front end, which ClientLoader.loadJMSSupport resolves to an
 * extension class or to JMSSupportImpl. It covers configuration, per-user session setup and
 * teardown, queue send, receive and browse, and topic subscribe, publish and receive, and it
 * reports messaging failures as MercJMSException.
 */
package com.melsaro.ws.jms;

public interface IJMSSupport
{
	public void initialize(BridgeInfo info) throws Exception;
	public void initVuserSession() throws Exception;
	public void setReceiveTimeout(long value);
	public void setProperty(String name, String value);
	public void setMessageProperty(String name, String value);
	public JMSMessage sendReceiveMessageQueue(String sendQueue, String receiveQueue, byte[] message) throws MercJMSException;
	public void subscribeTopic(String topicName, String subscribeName) throws MercJMSException ;
	public void sendMessageQueue(String sendQueue, byte[] message) throws MercJMSException ;
	public void publishMessageTopic(String topicName, byte[] message) throws MercJMSException ;
	public JMSMessage receiveMessageQueue(String receiveQueue) throws MercJMSException ;
	/**
	 * Takes the subscription name first and the topic second, the reverse of the order used by
	 * subscribeTopic.
	 */
	public JMSMessage receiveMessageTopic(String subscribeName, String topicName) throws MercJMSException ;
	public void finalizeVuserSession() throws Exception;
	public void finalize() throws Exception;
	public JMSMessagesContainer browseMessagesQueue(String queueName) throws MercJMSException;
}
