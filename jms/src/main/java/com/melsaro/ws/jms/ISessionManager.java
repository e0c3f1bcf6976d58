package com.melsaro.ws.jms;

import javax.jms.Connection;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * This interface represents the contract for all session managers used in
 * JMS API to the protocol.
 * 
 */
public interface ISessionManager
{
    /**
     * SessionManagerImpl is the default unless jms_ext.properties names another class under the
     * ISessionManager key.
     */
    public void initialize(BridgeInfo info) throws Exception ;
    public void setProperty(String name, String value);
    public Session getSession(Connection connection) throws MercJMSException ;
	public Queue getQueue(String queueName) throws MercJMSException ;
	public Topic getTopic(String topicName) throws MercJMSException ;
    public void finalize() throws Exception;
}
