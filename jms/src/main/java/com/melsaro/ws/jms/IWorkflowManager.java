/*
 * Contract for the class that carries out individual messaging operations, which
 * ClientLoader.loadWorkflowManager resolves to an extension class or to WorkflowManagerImpl. The
 * caller supplies the session and the destination to every operation, while configuration, message
 * properties and the receive timeout are set through separate setters. A topic receive is told
 * apart from a queue receive by its overload, which takes a subscription name and a topic.
 */
package com.melsaro.ws.jms;

import java.util.Properties;

import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * This interface represents the contract for all workflow managers used in
 * JMS API to the protocol.
 * 
 */
public interface IWorkflowManager
{
    public void initialize(Properties properties) throws Exception ;
    public void setProperty(String name, String value);
    public void setMessageProperty(String name, String value);
    public String getMessageProperty(String name);
    public void setReceiveTimeout(long millis);
    /**
     * The name receiveQueueOrNull shows that the receive queue may be left out.
     */
    public void sendMessage(Session session, Queue sendQueue, Queue receiveQueueOrNull, byte[] message) throws Exception; 
    public JMSMessage receiveMessage(Session session, Queue receiveQueue) throws Exception;
    public JMSMessage sendReceiveMessage(Session session, Queue sendQueue, Queue receiveQueue, byte[] message) throws Exception;
    public JMSMessage receiveMessage(Session session, String subscribeName, Topic topic) throws Exception;
    public void publishMessage(Session session, Topic topic, byte[] message) throws Exception;
    public void subscribeTopic(Session session, String subscribeName, Topic topic) throws Exception;
    public void finalize() throws Exception;
    public JMSMessagesContainer peekMessages(Session session, Queue queue_to_peek) throws Exception;
}
