/*
 * Sends, receives, publishes and browses JMS messages over a caller-supplied Session, building
 * each outgoing message from a byte array plus per-call settings. Callers stage header and
 * property values with setMessageProperty. createMessage turns those values into JMS header fields
 * and string properties, and the send, receive, publish and subscribe methods clear the staging
 * map when they finish, so values must be staged again before each call. The message type comes
 * from generalProperties, which initialize and setProperty fill, or else from a staged content
 * type. Every receive goes through one private helper that applies the timeout and client
 * acknowledgement, and durable topic subscribers are kept by name until finalize closes and
 * unsubscribes them.
 */
package com.melsaro.ws.jms;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class WorkflowManagerImpl implements IWorkflowManager {

	
	/**
	 * When true, sendReceiveMessage filters replies by the sent message's ID as correlation ID,
	 * but only if no selector or correlation ID is staged; only initialize sets it, and only for
	 * the exact value "1".
	 */
	private boolean auto_generate_selector = false;
	
	/**
	 * Negative blocks until a message arrives, zero polls once without waiting, and positive waits
	 * that many milliseconds; left at its field default of 0, receives don't wait.
	 */
	long 	receive_timeout_millis;	//in milliseconds
	/**
	 * Created on first need and reused by every later sendReceiveMessage that has no reply queue,
	 * even when a different session is passed in.
	 */
	private Queue temporaryQueue;

	/**
	 * Per-call staging map: keys found in standardHeaders become JMS header fields, other keys
	 * become string properties, and "JMSSelector" and "JMSCorrelationID" also drive getSelector.
	 */
	Properties sendMessageProperties = new Properties();
	/**
	 * Settings that persist across calls; getMessageType reads JMS_MESSAGE_TYPE from here.
	 */
	Properties generalProperties = new Properties();

	/**
	 * Keyed by subscription name: subscribeTopic adds entries, the topic receive looks them up,
	 * and finalize empties the table.
	 */
	private Hashtable<String, SubscriptionData> subscribers = new Hashtable<String, SubscriptionData>();
	
	/**
	 * Only the keys are consulted (each value repeats its key); a key in this table is never sent
	 * as a string property.
	 */
	static Hashtable<String,String> standardHeaders = new Hashtable<String,String>();
	
	static{
		setStandardHeaders();
	}
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#initialize(java.util.Properties)
	 */
	public void initialize(Properties props) throws Exception{
		// General settings made before initialization, such as JMS_MESSAGE_TYPE, apply as well.
		generalProperties.putAll(props);
		// A missing or empty timeout keeps the current value; an unparsable one such as "5s" falls
		// back to DEFAUL_RECEIVE_TIMEOUT.
		String timeout = props.getProperty(JMSConstants.RTS_RECEIVE_TIMEOUT);
		if(timeout != null && ! timeout.equals(""))
		{
			try{
				this.receive_timeout_millis = Long.parseLong(timeout);
			}
			catch (NumberFormatException nfe){
				this.receive_timeout_millis = JMSConstants.DEFAUL_RECEIVE_TIMEOUT;
			}
		}
		
		// Any value other than "1" leaves the flag as it was rather than resetting it to false.
		String autoSelector = (String) props.get(JMSConstants.RTS_AUTO_GENERATE_SELECTOR);
		if(autoSelector != null && autoSelector.equals("1")){
			auto_generate_selector = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#finalize()
	 */
	public void finalize() throws Exception{
	    // Each subscriber is closed before its durable subscription is removed, because JMS
	    // rejects unsubscribing while a consumer on it is still active; if one call throws, the
	    // loop stops and clear is not reached.
	    for(SubscriptionData subscriptionData : subscribers.values())
	    {
	    	subscriptionData.subscriber.close();
	    	
	    	// unsubscribe from topic
	    	subscriptionData.subscriberSession.unsubscribe(subscriptionData.subscriberName);
	    }
	    
	    subscribers.clear();
	}
	
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#setMessageProperty(java.lang.String, java.lang.String)
	 */
	public void setMessageProperty(String name, String value)
	{
	    // The value lasts only until the next send, receive, publish or subscribe call, which
	    // clears the map.
	    sendMessageProperties.setProperty(name, value);
	}
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#getMessageProperty(java.lang.String)
	 */
	public String getMessageProperty(String name)
	{
	    return sendMessageProperties.getProperty(name);
	}
	
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#setReceiveTimeout(long)
	 */
	public void setReceiveTimeout(long millis)
	{
	     // Same sign rules as the field: for example, -1 blocks, 0 polls and 3000 waits three
	     // seconds.
	     this.receive_timeout_millis = millis;
	}
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#sendMessage(javax.jms.Session, javax.jms.Queue, javax.jms.Queue, byte[])
	 */
	public void sendMessage(Session sess, Queue q, Queue replyToQ, byte[] data) throws Exception 
	    {
	    // The finally block clears the per-call properties even when sending fails, so each
	    // operation sees only properties set since the previous one, and closes the producer.
	    MessageProducer p = null;
	    try{
	        p = sess.createProducer(q);
	        // createMessage applies the staged headers and properties, so they must be set before
	        // this call.
	        Message message = createMessage(sess, data);
	        if(replyToQ != null)
	        {
	        	message.setJMSReplyTo(replyToQ);
	        }	  
	        //Log
	        NativeLogger.logInfo("Sending message to queue: " + q.getQueueName());
	        NativeLogger.logDebugInternal("Sending message to queue: " + q.getQueueName());
	        // The delivery mode, priority and expiration read back from the message are passed
	        // explicitly, so staged header values are used in place of the producer's defaults.
	        p.send(message, message.getJMSDeliveryMode(), message.getJMSPriority(), message.getJMSExpiration());
	        
	        //Log
	        logMessage(message);
	        
	        NativeLogger.logInfo("Message was sent successfully.");
	        NativeLogger.logDebugInternal("Message was sent successfully.");
	    } finally {
	        //Clear the sendMessageProperties
	        sendMessageProperties.clear();
	        if (p != null) {
	            p.close();
	        }
	    }
	}
	
	private void logMessage(Message message)
	{				
		// A null message is reported rather than dereferenced, so logging never throws here.
		if (message == null)
		{
			NativeLogger.logInfoBoth("Message is null");
			return;
		}
		// Headers are logged before the body; for bytes messages the body dump rewinds the stream
		// through getMessageBody.
		logMessageHeaders(message);
		logMessageBody(message);
	}
	
	/**
	 * Logs message headers: JMS headers and JMS properties
	 * (Log must be in debug mode for them to be written)
	 * @param message
	 */
	private void logMessageHeaders(Message message)
	{
		// Any JMSException from a getter stops the rest of the dump but is swallowed, so logging
		// can never fail the send or receive that called it.
		try
		{
			String msg_type = "Unknown";
			// The first JMS interface the message implements names it; a plain Message stays
			// "Unknown".
			if (message instanceof BytesMessage)
				msg_type = "BytesMessage";
			else if (message instanceof MapMessage)
				msg_type = "MapMessage";
			else if (message instanceof ObjectMessage)
				msg_type = "ObjectMessage";
			else if (message instanceof StreamMessage)
				msg_type = "StreamMessage";
			else if (message instanceof TextMessage)
				msg_type = "TextMessage";
			
			Date timestamp = new Date(message.getJMSTimestamp());
			
			NativeLogger.logDebug("Message type:     " + msg_type);			
			NativeLogger.logDebug("Message class:    " + message.getClass().getName());
			NativeLogger.logDebug("JMSMessageID:     " + message.getJMSMessageID() );
			NativeLogger.logDebug("JMSTimestamp:     " + timestamp.getTime() +  " (" + timestamp.toString() + ")");
			NativeLogger.logDebug("JMSCorrelationID: " + message.getJMSCorrelationID());		
			NativeLogger.logDebug("JMSReplyTo:       " + message.getJMSReplyTo());
			NativeLogger.logDebug("JMSDestination:   " + message.getJMSDestination());
			NativeLogger.logDebug("JMSDeliveryMode:  " + message.getJMSDeliveryMode());
			NativeLogger.logDebug("JMSRedelivered:   " + message.getJMSRedelivered());
			NativeLogger.logDebug("JMSType:          " + message.getJMSType());
			NativeLogger.logDebug("JMSExpiration:    " + message.getJMSExpiration());
			NativeLogger.logDebug("JMSPriority:      " + message.getJMSPriority());
					
			NativeLogger.logDebug("Properties:");
			NativeLogger.logDebug("[");
			// Each property is printed with its runtime class, so a staged string property shows
			// as java.lang.String.
			Enumeration e = message.getPropertyNames();
			if (!e.hasMoreElements())
				NativeLogger.logDebug("\t<empty>");
			for ( ; e.hasMoreElements() ;)
			{
				String name = e.nextElement().toString();
				Object value = message.getObjectProperty(name);
				String value_str = "null";
				if (value != null) {
					value_str = value.toString() + " (" + value.getClass().getName() + ")";
				}
				NativeLogger.logDebug("\t" + name + ": " + value_str);
			}
			NativeLogger.logDebug("]");
		}
		catch (JMSException je)
		{		
		}	 	
	}
	
	/**
	 * Logs message content. 
	 * Text and bytes messages are dumped into log as text; 
	 * other message types are logged as empty.
	 * 
	 * (Log must be in debug mode for them to be written)
	 * 
	 * @param message
	 */
	private void logMessageBody(Message message)
	{	
		String msg_str = "";
		// The bytes are decoded with the platform default charset, and a failure is printed to
		// stderr rather than thrown.
		if (message instanceof BytesMessage) //Byte msg
		{
			try {
				byte[] msg_bytes = getMessageBody(message);
				msg_str = (new String(msg_bytes));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		else if (message instanceof TextMessage) // Text msg
		{
			try {
				// A failing getText is ignored and leaves the content empty.
				msg_str = ((TextMessage) message).getText();
			} catch (JMSException ex) {
			}
		}
		
		// a text message with no text is logged as empty too
		if (msg_str == null || msg_str.length() == 0) 
			msg_str = "<empty>";
		
		// Messages of any other type reach this point with an empty string and are logged as
		// "<empty>".
		NativeLogger.logDebug("Content:\r\n" + msg_str);
	}
	
	private Message createMessage(Session sess, byte[] data) throws Exception
	{
		// Null data yields a null message, which every caller then dereferences.
		if(data == null)
		{
			return null;
		}
		Message m;
		String messageType = getMessageType();
		if (messageType.equalsIgnoreCase(JMSConstants.JMS_MESSAGE_TYPE_BYTES))
		{
			BytesMessage b = sess.createBytesMessage();
			// The body and properties are cleared before any writing, so only the data and the
			// staged values end up in the message.
			b.clearBody();
			b.clearProperties();
			b.writeBytes(data, 0, data.length);
			setMessageHeaders(b);
			setMessageProperties(b);
			// reset makes the body read-only with the stream at its start, so it can be read back
			// for logging after the send.
			b.reset();
			m = b;
		}
		else
		{
			TextMessage t = sess.createTextMessage();
			// The bytes are turned into text with the platform default charset.
			t.setText(new String(data));
			setMessageHeaders(t);
			setMessageProperties(t);
			m = t;
		}
		return m;
	}
	
	private String getMessageType() throws MercJMSException
	{
		String messageType = (String) generalProperties.get(JMSConstants.JMS_MESSAGE_TYPE);
		// An explicit type wins unless it is empty or the default marker; a value that is neither
		// text nor bytes throws rather than falling through.
		if(messageType != null && ! messageType.trim().equals("") && ! messageType.equalsIgnoreCase(JMSConstants.JMS_MESSAGE_TYPE_DEFAULT))
		{
			if(messageType.equalsIgnoreCase(JMSConstants.JMS_MESSAGE_TYPE_TEXT) || messageType.equalsIgnoreCase(JMSConstants.JMS_MESSAGE_TYPE_BYTES))
			{
				return messageType;
			}
			else
			{
				throw new MercJMSException("Illegal MessageType:" + messageType);
			} 
		}
		// Only when no explicit type is set does the staged content type decide:
		// "application/json" has no "text/" and yields bytes, while "text/xml" or a missing
		// content type yields text.
		String contentType = sendMessageProperties.getProperty(JMSConstants.CONTENT_TYPE);
		if(contentType != null && ! contentType.equals(""))
		{
			if(contentType.lastIndexOf("text/") == -1)
			{
				return JMSConstants.JMS_MESSAGE_TYPE_BYTES;
			}
		}
		return JMSConstants.JMS_MESSAGE_TYPE_TEXT;
	}
	
	private void setMessageProperties(Message message) throws Exception
	{
		
		// Every staged key that is not a standard header is sent as a string property, whatever
		// its intended type.
		Enumeration keys = sendMessageProperties.keys();
		while(keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			// Header names are skipped here because setMessageHeaders already applied them as
			// header fields.
			if(! isHeader(key))
			{
				message.setStringProperty(key, sendMessageProperties.getProperty(key));
			}
		}
	}
	
	private boolean isHeader(String key)
	{
		return standardHeaders.containsKey(key);
	}
	
	private void setMessageHeaders(Message message) throws Exception {
	    // Each header is set only when its staged value is non-empty, and unparsable numbers are
	    // silently skipped, leaving the message's current value.
	    String correlationID = sendMessageProperties.getProperty("JMSCorrelationID");
	    if(correlationID != null && ! correlationID.equals("")) {
	        message.setJMSCorrelationID(correlationID);
	    }
	    
	    String deliveryMode = sendMessageProperties.getProperty("JMSDeliveryMode");
	    if(deliveryMode != null && ! deliveryMode.equals("")) {
	        try {
	            message.setJMSDeliveryMode(Integer.parseInt(deliveryMode));
	        } catch(NumberFormatException ex) {
	            
	        }
	    }
	    
	    String expiration = sendMessageProperties.getProperty("JMSExpiration");
	    if(expiration != null && ! expiration.equals("")) {
	        try {
	            message.setJMSExpiration(Long.parseLong(expiration));
	        } catch(NumberFormatException ex) {
	            
	        }                
	    }
	    
	    String messageID = sendMessageProperties.getProperty("JMSMessageID");
	    if(messageID != null && ! messageID.equals("")) {
	        message.setJMSMessageID(messageID);                
	    }
	    
	    String priority = sendMessageProperties.getProperty("JMSPriority");
	    if(priority != null && ! priority.equals("")) {
	        try {
	            message.setJMSPriority(Integer.parseInt(priority));
	        } catch(NumberFormatException ex) {
	            
	        }				
	    }
	    
	    String redelivered = sendMessageProperties.getProperty("JMSRedelivered");
	    if(redelivered != null && ! redelivered.equals("")) {
	        try {
	            // Boolean.valueOf never throws; any value other than "true", in any letter case,
	            // sets false.
	            message.setJMSRedelivered(Boolean.valueOf(redelivered));
	        } catch(NumberFormatException ex) {
	            
	        }
	    }
	    
	    // Only the presence of the key matters: any staged value, even empty, stamps the current
	    // time.
	    if(sendMessageProperties.containsKey("JMSTimestamp")) {
	        message.setJMSTimestamp(System.currentTimeMillis());
	    }
	    
	    String type = sendMessageProperties.getProperty("JMSType");
	    if(type != null && ! type.equals("")) {
	        message.setJMSType(type);
	    }
	}
	
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#receiveMessage(javax.jms.Session, javax.jms.Queue)
	 */
	public JMSMessage receiveMessage(Session sess, Queue q) throws Exception{
	    
	    Message message = null;
	    MessageConsumer consumer = null;
		        
	    // With no message ID, only a staged selector or correlation ID can filter; a null selector
	    // takes whatever message comes next.
	    consumer = sess.createConsumer(q, getSelector(null));
	    try{
	    	//Log
	    	NativeLogger.logInfo("Receiving message from queue: " + q.getQueueName());
	    	NativeLogger.logDebugInternal("Receiving message from queue: " + q.getQueueName());
	    	message = receiveMessage(sess, consumer);
	    	// A null result means the timeout or the no-wait poll found nothing, and it is
	    	// reported with the in-time error code.
	    	if(message == null){
	    		throw new MercJMSException(ErrorCodes.RECV_MESSAGE_IN_TIME_FAILED, ErrorCodes.RECV_MESSAGE_IN_TIME_FAILED_MSG, null);
	    	}
	    	
	    	//Log
	    	logMessage(message);
	    	NativeLogger.logInfo("Message was received successfully.");
	    	NativeLogger.logDebugInternal("Message was received successfully.");
	    	
	    } finally {
	        // Closed after a timeout too, or the open consumer would keep taking the queue's
	        // later messages.
	        consumer.close();
	        //Clear the sendMessageProperties
	        sendMessageProperties.clear();
	    }
	    
	    // When the message is null the error above has already been thrown, so the wrapper always
	    // holds a message.
	    return new JMSMessage(message);	    
	}
	
	protected byte[] getMessageBody(Message message) throws Exception{
	    if(message == null) {
	        // A null message is treated as a timed-out receive.
	        throw new MercJMSException("Failed to receive data within specified time");
	    }
	    
	    byte[] result = null;
	    if(TextMessage.class.isInstance(message)) {
	        TextMessage t_message = (TextMessage)message;
	        // Text is encoded with the platform default charset.
	        result = t_message.getText().getBytes();
	    } else if(BytesMessage.class.isInstance(message)) {
	        BytesMessage b_message = (BytesMessage)message;
	        // Rewinds to the start of the body so the whole body is read even after an earlier
	        // read.
	        b_message.reset();
	        byte[] buffer = new byte[JMSConstants.BUFFERSIZE];
	        int byteread = 0;  
	        ByteArrayOutputStream bout = new ByteArrayOutputStream();
	        // The body is copied in BUFFERSIZE chunks until readBytes returns -1.
	        while((byteread = b_message.readBytes(buffer)) != -1){
	            // For example, a 2500-byte body with a 1024-byte buffer is copied as 1024, 1024
	            // and 452 bytes before -1 ends the loop.
	            bout.write(buffer,0,byteread);
	        }
	        bout.flush();
	        
	        result = bout.toByteArray();
	    } else {
	        // Only text and bytes messages are supported; any other type throws.
	        throw new MercJMSException("Unsupported message type " + message.getJMSType());
	    }
	    
	    return result;
	}

	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#sendReceiveMessage(javax.jms.Session, javax.jms.Queue, javax.jms.Queue, byte[])
	 */
	public JMSMessage sendReceiveMessage(Session sess, Queue sendQ, Queue receiveQ, byte[] data) throws Exception{
	    // The outer catch wraps every failure, including the null-session check, send, receive and
	    // timeout errors, in one send-receive error, with the specific error kept as its cause.
	    try{
	        if(sess == null) {
	            throw new NullPointerException("QueueSession is null.");
	        }
	        
	        Message recv_message = null;
	        
	        if(receiveQ == null){
	            // Without a reply queue, the shared temporary queue receives the reply.
	            receiveQ = getTemporaryQueue(sess);	            
	        }            
	        
	        Message message = createMessage(sess, data);
	        // The reply-to address tells the responder where to send its answer, and the consumer
	        // below reads from that same queue.
	        message.setJMSReplyTo(receiveQ);
	        
	        //Sending message
	        //Log
	        NativeLogger.logInfo("Sending message to queue: " + sendQ.getQueueName());
	        NativeLogger.logDebugInternal("Sending message to queue: " + sendQ.getQueueName());
	        try {
		        MessageProducer p = sess.createProducer(sendQ);	        
		        try {
		        	p.send(message, message.getJMSDeliveryMode(), message.getJMSPriority(), message.getJMSExpiration());
		        } finally {
		        	// The producer is closed before waiting for the reply, whether or not the send
		        	// succeeded.
		        	p.close();
		        }
	        }
	        catch (JMSException sendJmsEx) {
	        	
	        	// Wrapped with the send error code so that, inside the outer wrapper, the cause
	        	// shows which step failed.
	        	throw new MercJMSException(ErrorCodes.SEND_MESSAGE_FAILED, ErrorCodes.SEND_MESSAGE_FAILED_MSG, sendJmsEx);
	        }
	        
	        //Log
	        logMessage(message);
	        NativeLogger.logInfo("Message was sent successfully.");
	        NativeLogger.logDebugInternal("Message was sent successfully.");
	        
	        //Receiving message
	        String selector = getSelector(message.getJMSMessageID());
	        
	        //Log
	    	NativeLogger.logInfo("Receiving message from queue: " + receiveQ.getQueueName());
	    	NativeLogger.logDebugInternal("Receiving message from queue: " + receiveQ.getQueueName());
	        // The message ID read after the send is the one the send assigned, so with
	        // auto-selection on, an ID "ID:42" gives JMSCorrelationID = 'ID:42' and only a reply
	        // echoing that ID is taken.
	        NativeLogger.logInfo("Selector: \"" + selector + "\"");
	        NativeLogger.logDebugInternal("Selector: \"" + selector + "\"");
	        try{
		        MessageConsumer consumer = sess.createConsumer(receiveQ, selector);
		        try {
		        	recv_message = receiveMessage(sess, consumer);
		        } finally {
		        	// The consumer is closed even when the receive throws, so it cannot take later
		        	// replies.
		        	consumer.close();
		        }
	        }
	        catch (JMSException recvJmsEx) {
	        	
	        	throw new MercJMSException(ErrorCodes.RECV_MESSAGE_FAILED, ErrorCodes.RECV_MESSAGE_FAILED_MSG, recvJmsEx);
	        }
		        
	        // Null means no reply arrived within the timeout, or none was waiting when the timeout
	        // is zero.
	        if(recv_message == null) 
	        {
	            throw new MercJMSException(ErrorCodes.RECV_MESSAGE_IN_TIME_FAILED, ErrorCodes.RECV_MESSAGE_IN_TIME_FAILED_MSG, null);
	        }
	        
	        //Log
	        logMessage(recv_message);
	        NativeLogger.logInfo("Message was received successfully.");
	        NativeLogger.logDebugInternal("Message was received successfully.");
	        
	        return new JMSMessage(recv_message);
	        
	    } catch(Exception sndRcvEx){
	    	
	    	throw new MercJMSException(ErrorCodes.SEND_RECIEVE_FAILED, ErrorCodes.SEND_RECIEVE_FAILED_MSG, sndRcvEx);
	    	
	    } finally {
	        //Clear the sendMessageProperties
	        sendMessageProperties.clear();
	    }
	}
	
	private String getSelector(String messageID){
	    String selector = null;
	    if(sendMessageProperties.containsKey("JMSSelector")) {
	        selector = sendMessageProperties.getProperty("JMSSelector");
	        if(selector != null && ! selector.equals("")) {
	            return selector;
	        }
	    }
	    
        String correlationID = sendMessageProperties.getProperty("JMSCorrelationID");
        // For example, correlation ID "a'b" yields JMSCorrelationID='a''b'.
        if(correlationID != null && ! correlationID.equals("")) {
            // quotes are doubled to keep the value inside the selector string literal
            return "JMSCorrelationID='" + correlationID.replace("'", "''") + "'";
        }
        if(messageID != null && messageID.length() > 0 && auto_generate_selector) {
            selector = "JMSCorrelationID = '" + messageID.replace("'", "''") + "'";
            return selector;
        }
        // Null means no filtering: the consumer or browser sees every message.
        return null;	    
	}
	
	
	private Queue getTemporaryQueue(Session sess) throws Exception{
	    //Creating temporary queue in session
		if(temporaryQueue == null){
			// Only the first session passed in creates the queue; later calls return the same
			// queue regardless of session.
			temporaryQueue = sess.createTemporaryQueue();
		}
	    return  temporaryQueue;
	}

	public JMSMessage receiveMessage(Session sess, String subscriptionName, Topic t) throws Exception{
	    Message message = null;
	    // The subscriber must have been registered by subscribeTopic under this name; an unknown
	    // name fails with the wrong-subscription error.
	    SubscriptionData data = getTopicSubscriber(subscriptionName);
	    try{
	    	if (data == null)
	    	{
	    		throw new MercJMSException(ErrorCodes.TOPIC_RECEIVE_FAILED_WRONG_SUB, String.format(ErrorCodes.TOPIC_RECEIVE_FAILED_WRONG_SUB_MSG, subscriptionName), null);
	    	}
	    	
	        TopicSubscriber consumer =  data.subscriber;
	        if (consumer == null)
	    	{
	    		throw new MercJMSException(ErrorCodes.TOPIC_RECEIVE_FAILED_WRONG_SUB, String.format(ErrorCodes.TOPIC_RECEIVE_FAILED_WRONG_SUB_MSG, subscriptionName), null);
	    	}
		        
		    //Log
	        NativeLogger.logInfo("Receiving message from topic: " + t.getTopicName());
	    	// The topic argument is used only for logging; the message comes from the stored
	    	// subscriber.
	    	NativeLogger.logDebugInternal("Receiving message from topic: " + t.getTopicName());
		    message = receiveMessage(sess, consumer);
		    if(message == null) {
		        // Unlike the queue receive, a timeout here throws a plain Exception without an
		        // error code.
		        throw new Exception("Failed to receive JMS message");
		    }
		    
		    //Log
		    logMessage(message);
		    NativeLogger.logInfo("Message was received successfully.");
		    NativeLogger.logDebugInternal("Message was received successfully.");
		    
	    } finally {
	        //Clear the sendMessageProperties
	        sendMessageProperties.clear();
	    }
	    
	    return new JMSMessage(message);
	}
	
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#publishMessage(javax.jms.Session, javax.jms.Topic, byte[])
	 */
	public void publishMessage(Session sess, Topic t, byte[] data) throws Exception
	{
	    MessageProducer p = null;
	    try{
	        p = sess.createProducer(t);
	        // No reply-to is set on published messages.
	        Message message = createMessage(sess, data);
	        
	        //Log
	        NativeLogger.logInfo("Sending message to topic: " + t.getTopicName());
	        NativeLogger.logDebugInternal("Sending message to topic: " + t.getTopicName());
	        p.send(message, message.getJMSDeliveryMode(), message.getJMSPriority(), message.getJMSExpiration());
	        
	        //Log
	        logMessage(message);
	        NativeLogger.logInfo("Message was sent successfully.");
	        NativeLogger.logDebugInternal("Message was sent successfully.");
	        
	    } finally {
	        //Clear the sendMessageProperties
	        sendMessageProperties.clear();
	        if (p != null) {
	            p.close();
	        }
	    }
	}
	
	/* (non-Javadoc)
	 * @see com.melsaro.ws.jms.IWorkflowManager#subscribeTopic(javax.jms.Session, java.lang.String, javax.jms.Topic)
	 */
	public void subscribeTopic(Session sess, String subscriptionName, Topic sendT) throws Exception
	{
	    try{
	        // Durable, filtered by the staged selector or correlation ID, with noLocal false so
	        // that messages published on this same connection are delivered too.
	        TopicSubscriber consumer = sess.createDurableSubscriber(sendT, subscriptionName, getSelector(null), false);
	        // The session is stored alongside the subscriber because finalize must unsubscribe on
	        // the session that created it.
	        setTopicSubscriber(subscriptionName, new SubscriptionData(consumer, sess, subscriptionName));
	    } finally {
	        //Clear the sendMessageProperties
	        sendMessageProperties.clear();            
	    }
	}
	
	private Message receiveMessage(Session sess, MessageConsumer consumer)  throws JMSException{
	    Message retMsg = null;
	    // The three branches carry out the timeout sign rules described on the field.
	    if (receive_timeout_millis < 0) {
	    	retMsg = consumer.receive();
	    } else if(receive_timeout_millis == 0){
	    	retMsg = consumer.receiveNoWait();
	    } else {
	    	retMsg = consumer.receive(receive_timeout_millis);
	    }
	    
	    // Acknowledgement is only done explicitly in client mode; under JMS it acknowledges every
	    // message the session has consumed so far, and the other modes are left to the session.
	    if(retMsg != null && sess.getAcknowledgeMode() == Session.CLIENT_ACKNOWLEDGE)
	    {
	    	NativeLogger.logInfo("Sending message acknowledgement");
	    	retMsg.acknowledge();	    	
	    }
	    return retMsg;
	}
	
	/**
	 * Runs once from the static initializer, before any instance uses isHeader.
	 */
	private static void setStandardHeaders()
	{
		standardHeaders.put("JMSCorrelationID", "JMSCorrelationID");
		standardHeaders.put("JMSDeliveryMode", "JMSDeliveryMode");
		standardHeaders.put("JMSExpiration", "JMSExpiration");
		standardHeaders.put("JMSMessageID", "JMSMessageID");
		standardHeaders.put("JMSPriority", "JMSPriority");
		standardHeaders.put("JMSRedelivered", "JMSRedelivered");
		standardHeaders.put("JMSTimestamp", "JMSTimestamp");
		standardHeaders.put("JMSType", "JMSType");
		standardHeaders.put("JMSReplyTo", "JMSReplyTo");
	}
		
	public void setProperty(String name, String value)
	{
		// Unlike setMessageProperty, these values persist across calls and are never cleared here.
		generalProperties.put(name, value);
	}
	
	private SubscriptionData getTopicSubscriber(String subscriberName) {
			
			return subscribers.get(subscriberName);
		}
		
	private void setTopicSubscriber(String subscriberName, SubscriptionData data ) {
			
			subscribers.put(subscriberName, data);
		}

	/**
	 * Keeps together the subscriber, its session and its name, which finalize needs to close and
	 * unsubscribe it.
	 */
	private class SubscriptionData {
		public TopicSubscriber subscriber;
		public Session subscriberSession;
		public String subscriberName;
		
		public SubscriptionData(TopicSubscriber subscriber, Session subSession, String subscriberName) {
			super();
			this.subscriber = subscriber;
			this.subscriberSession = subSession;
			this.subscriberName = subscriberName;
		}
		
		
	}
	
	@Override
	public JMSMessagesContainer peekMessages(Session session, Queue q) throws Exception {
		// Browsing leaves the messages on the queue; the staged selector applies, but the staging
		// map is not cleared here and carries over to the next call.
		QueueBrowser queueBrowser = session.createBrowser(q, getSelector(null));
		Enumeration e = queueBrowser.getEnumeration();
		ArrayList<JMSMessage> jmsMsgArray = new ArrayList<JMSMessage>();
		while(e.hasMoreElements()) {
			JMSMessage jmsMsg = new JMSMessage((Message) e.nextElement());
			jmsMsgArray.add(jmsMsg);
		}
		
		// The container records the browser's effective selector, which is null when no filter was
		// staged.
		JMSMessagesContainer jmsMessages = new JMSMessagesContainer(queueBrowser.getMessageSelector(), jmsMsgArray.toArray(new JMSMessage[jmsMsgArray.size()])); 
		queueBrowser.close();
		return jmsMessages;
	}
}
