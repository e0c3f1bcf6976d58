/*
 * Pairs each bridge failure with a five-digit code, numbered from 00001 to 00025 in order, and a
 * user-facing message that is passed along with it to MercJMSException. The messages that contain
 * %s are String.format templates, into which the caller puts a queue name, a topic name or a URL.
 * As interface fields, all of these values are implicitly public static final constants.
 */
package com.melsaro.ws.jms;

public interface ErrorCodes
{
	/**
	 * The codes from 00001 to 00005 are raised by ConnectionManagerImpl while it creates, sets up
	 * and starts pooled connections.
	 */
	String CREATE_CONNECTION_FAILED = "00001";
	String CREATE_CONNECTION_FAILED_MSG =  "Failed to create a JMS connection. Verify that the JMS settings are valid.";

	String CREATE_CONNECTION_FAILED_CLIENT_ID = "00002";
	String CREATE_CONNECTION_FAILED_CLIENT_ID_MSG =  "Failed to create a JMS connection. Could not set the client ID.";

	String CREATE_CONNECTION_FAILED_SECURITY = "00003";
	String CREATE_CONNECTION_FAILED_SECURITY_MSG =  "Failed to create a JMS connection. Client authentication failed due to an invalid username or password.";
	
	String START_CONNECTION_FAILED = "00004";
	String START_CONNECTION_FAILED_MSG = "Failed to start the JMS connection.";
	
	/**
	 * ConnectionManagerImpl fills the %s in the paired message with the configured provider URL
	 * when the connection is refused.
	 */
	String FAILED_CONNECTING_URL = "00005";
	String FAILED_CONNECTING_URL_MSG = "Failed to create a JMS connection. Connection to the provider URL '%s' was refused.";
	
	String RECIEVE_MESSAGE_NULL = "00006";
	String RECIEVE_MESSAGE_NULL_MSG = "An empty message was received after the timeout period.";
	
	String GET_SESSION_FAILED = "00007";
	String GET_SESSION_FAILED_MSG = "Failed to get a session from the connection.";
	
	String GET_QUEUE_FAILED = "00008";
	/**
	 * The queue and topic templates that follow expect the queue or topic name as their single
	 * format argument.
	 */
	String GET_QUEUE_FAILED_MSG = "Failed to retrieve queue '%s'. Verify that the queue exists and that the name is valid.";
	
	String GET_TOPIC_FAILED = "00009";
	String GET_TOPIC_FAILED_MSG = "Failed to retrieve topic '%s'. Verify that the topic exists and that the name is valid.";
	
	String SESSION_CLOSE_FAILED = "00010";
	String SESSION_CLOSE_FAILED_MSG = "Failed to close the JMS session.";
	
	String SEND_MESSAGE_FAILED = "00011";
	String SEND_MESSAGE_FAILED_MSG = "Failed to send a message to the queue.";
	
	String RECV_MESSAGE_FAILED = "00012";
	String RECV_MESSAGE_FAILED_MSG = "Failed to receive a message from the queue.";
	
	String RECV_MESSAGE_IN_TIME_FAILED = "00013";
	String RECV_MESSAGE_IN_TIME_FAILED_MSG = "Failed to receive a message within specified time. There are probably no messages on the queue.";
	
	String SEND_RECIEVE_FAILED = "00014";
	String SEND_RECIEVE_FAILED_MSG = "Failed to send and receive a message from the queue.";

	String TOPIC_SUBSCRIBE_FAILED = "00015";
	String TOPIC_SUBSCRIBE_FAILED_MSG = "Failed to subscribe to topic '%s'.";
	
	String TOPIC_PUBLISH_FAILED = "00016";
	String TOPIC_PUBLISH_FAILED_MSG = "Failed to publish a message to topic '%s'.";
	
	String TOPIC_RECEIVE_FAILED = "00017";
	String TOPIC_RECEIVE_FAILED_MSG = "Failed to receive a message from topic '%s'.";
	
	String TOPIC_RECEIVE_FAILED_WRONG_SUB = "00018";
	String TOPIC_RECEIVE_FAILED_WRONG_SUB_MSG = "Failed to receive a message from topic. A subscription to '%s' does not exist.";
	
	String PEEK_MESSAGES_FAILED = "00019";
	String PEEK_MESSAGES_FAILED_MSG = "Failed to browse the messages on queue '%s'.";
	
	/**
	 * Has no paired message constant, unlike the other codes.
	 */
	String ILLEGAL_MESSAGE_TYPE = "00020";
	
	/**
	 * The codes from 00021 to 00025 describe failures while a JMS session is being initialized or
	 * finalized, with separate codes for a wrong initial context factory and a wrong connection
	 * factory.
	 */
	String INIT_JMS_FAILED = "00021";
	String INIT_JMS_FAILED_MSG = "Failed to initialize the JMS session. Verify that the JMS settings are valid.";
	
	String INIT_JMS_FAILED_INITIAL_CONTEXT_WRONG = "00022";
	String INIT_JMS_FAILED_INITIAL_CONTEXT_WRONG_MSG = "Failed to initialize the JMS session. The initial context factory is missing or wrong.";
	
	String INIT_JMS_FAILED_JMS_FACTORY_WRONG = "00023";
	String INIT_JMS_FAILED_JMS_FACTORY_WRONG_MSG = "Failed to initialize the JMS session. The JMS connection factory is missing or wrong.";
	
	String INIT_SESSION_FAILED = "00024";
	String INIT_SESSION_FAILED_MSG = "Failed to initialize the JMS session.";
	
	String FIN_JMS_FAILED = "00025";
	String FIN_JMS_FAILED_MSG = "Failed to finalize the JMS session.";
}
