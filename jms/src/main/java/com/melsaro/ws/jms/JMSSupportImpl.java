package com.melsaro.ws.jms;

import javax.jms.Connection;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * One connection manager is shared by all threads. Session and workflow managers are per thread
 * and held in thread_data.
 */
public class JMSSupportImpl implements IJMSSupport {

    /**
     * 
     * @param props
     * @throws Exception
     */
    public void initialize(BridgeInfo props) throws Exception {

        /*
         * Save the properties instance
         */
        info = props;

        /*
         * Get the connection manager instance and initialize it.
         */
        connectionManager = info.getConnectionManager();
        // Called once, from init_jms under its lock.
        connectionManager.initialize(info);
    }

    /*
     * (non-Javadoc)
     * @see com.melsaro.ws.jms.IJMSSupport#initVuserSession()
     */
    public void initVuserSession() throws Exception {
        /*
         * create new sessions for the thread
         */
        ISessionManager session = info.getSessionManager();
        // Calling this again on the same thread replaces the stored pair without finalizing the
        // previous one.
        session.initialize(info);
        IWorkflowManager workflowManager = info.getWorkflowManager();
        workflowManager.initialize(info);

        ThreadData td = new ThreadData();
        td.workflowManager = workflowManager;
        td.sessionManager = session;
        // Until this runs on a thread, getSessionManager and getWorkflowManager return from a null
        // entry there and throw NullPointerException.
        this.thread_data.set(td);
    }

    public void setReceiveTimeout(long millis) {
        this.getWorkflowManager().setReceiveTimeout(millis);
    }

    public void setProperty(String name, String value) {
        this.getWorkflowManager().setProperty(name, value);
    }

    public void setMessageProperty(String name, String value) {
        this.getWorkflowManager().setMessageProperty(name, value);
    }

    /**
     * Sends a message to a queue, and waits for a response for a specified amount of time on another queue.
     * 
     * @param send_queue_name
     *            the queue to send the message to.
     * @param recv_queue_name
     *            the queue to receive the response on.
     * @param msg
     *            the message to send to the queue.
     * 
     * @return the response received after sending the message.
     */
    public JMSMessage sendReceiveMessageQueue(String send_queue_name, String recv_queue_name, byte[] msg) throws MercJMSException {
        // The connection is shared; the session comes from the calling thread's session manager.
        Connection con = connectionManager.getOrCreateConnection();
        Session sess = getSessionManager().getSession(con);
        Queue sendQueue = getSessionManager().getQueue(send_queue_name);
        Queue receiveQueue = getSessionManager().getQueue(recv_queue_name);

        IWorkflowManager wfm = getWorkflowManager();

        JMSMessage jmsMsg = null;
        try {
            // MercJMSException passes through unchanged to keep its error code. Other exceptions
            // are wrapped without a code.
            jmsMsg = wfm.sendReceiveMessage(sess, sendQueue, receiveQueue, msg);
        } catch (MercJMSException e) {
            throw e;
        } catch (Exception ex) {
            throw new MercJMSException(ex);
        }
        return jmsMsg;
    }

    /**
     * Sends a message to a queue.
     * 
     * @param name
     *            the queue to send the message to.
     * @param msg
     *            the message body.
     * @throws MercJMSException
     */
    public void sendMessageQueue(String name, byte[] msg) throws MercJMSException {
        Connection con = connectionManager.getOrCreateConnection();
        Session sess = getSessionManager().getSession(con);
        Queue q = getSessionManager().getQueue(name);
        Queue replyToQ = null;
        // A non-empty JMSReplyTo message property is resolved as a queue name and sent as the
        // reply destination.
        String replyToString = getReplyToStr();
        if (replyToString != null) {
            replyToQ = getSessionManager().getQueue(replyToString);
        }

        try {
            getWorkflowManager().sendMessage(sess, q, replyToQ, msg);
        } catch (Exception e) {
            throw new MercJMSException(ErrorCodes.SEND_MESSAGE_FAILED, ErrorCodes.SEND_MESSAGE_FAILED_MSG, e);
        }
    }

    /**
     * Receives a message from a queue.
     * 
     * @param name
     *            the queue to receive from.
     * @return the received message.
     * @throws MercJMSException
     */
    public JMSMessage receiveMessageQueue(String name) throws MercJMSException {
        Connection con = connectionManager.getOrCreateConnection();
        Session sess = getSessionManager().getSession(con);
        Queue q = getSessionManager().getQueue(name);

        try {
            return getWorkflowManager().receiveMessage(sess, q);
        } catch (MercJMSException jmsEx) {
            throw jmsEx;
        } catch (Exception e) {
            throw new MercJMSException(e);
        }
    }

    /**
     * Subscribe to the specified topic.
     * 
     * @param subscriptionName
     * @param topicName
     * @throws MercJMSException
     */
    public void subscribeTopic(String subscriptionName, String topicName) throws MercJMSException {
        Connection con = connectionManager.getOrCreateConnection();
        Session sess = getSessionManager().getSession(con);
        Topic topic = getSessionManager().getTopic(topicName);
        // The subscription key is "name.topic", e.g. "sub1" and "orders" give "sub1.orders".
        // receiveMessageTopic builds the same key, so both must be given the same pair.
        String topicSub = subscriptionName + '.' + topicName;
        try {
            IWorkflowManager wfm = getWorkflowManager();
            wfm.subscribeTopic(sess, topicSub, topic);
        } catch (Exception e) {
            throw new MercJMSException(ErrorCodes.TOPIC_SUBSCRIBE_FAILED, String.format(ErrorCodes.TOPIC_SUBSCRIBE_FAILED_MSG, topicSub), e);
        }

    }

    /**
     * Publish a message to the specified topic.
     * 
     * @param name
     * @param msg
     * @throws MercJMSException
     */
    public void publishMessageTopic(String name, byte[] msg) throws MercJMSException {
        Connection con = connectionManager.getOrCreateConnection();
        Session sess = getSessionManager().getSession(con);
        Topic topic = getSessionManager().getTopic(name);
        try {
            IWorkflowManager wfm = getWorkflowManager();
            wfm.publishMessage(sess, topic, msg);
        } catch (Exception e) {
            throw new MercJMSException(ErrorCodes.TOPIC_PUBLISH_FAILED, String.format(ErrorCodes.TOPIC_PUBLISH_FAILED_MSG, name), e);
        }
    }

    /**
     * Receives a message from the specified topic.
     * 
     * @param subscriptionName
     * @param topicName
     * @return the received message.
     * @throws MercJMSException
     */
    public JMSMessage receiveMessageTopic(String subscriptionName, String topicName) throws MercJMSException {
        Connection con = connectionManager.getOrCreateConnection();
        Session sess = getSessionManager().getSession(con);
        Topic t = getSessionManager().getTopic(topicName);
        String topicSub = subscriptionName + '.' + topicName;
        try {
            return getWorkflowManager().receiveMessage(sess, topicSub, t);
        } catch (MercJMSException mercEx) {
            throw mercEx;
        } catch (Exception e) {
            throw new MercJMSException(ErrorCodes.TOPIC_RECEIVE_FAILED, String.format(ErrorCodes.TOPIC_RECEIVE_FAILED_MSG, topicSub), e);
        }

    }

    /**
     * Browse the messages in a queue.
     * 
     * @param queueName
     * @return the messages currently on the queue.
     * @throws MercJMSException
     */
    public JMSMessagesContainer browseMessagesQueue(String queueName) throws MercJMSException {

        Connection con = connectionManager.getOrCreateConnection();
        Session sess = getSessionManager().getSession(con);
        Queue q = getSessionManager().getQueue(queueName);
        try {
            return getWorkflowManager().peekMessages(sess, q);
        } catch (Exception e) {
            throw new MercJMSException(ErrorCodes.PEEK_MESSAGES_FAILED, String.format(ErrorCodes.PEEK_MESSAGES_FAILED_MSG, queueName), e);
        }
    }

    private String getReplyToStr() {
        String replyToString = getWorkflowManager().getMessageProperty("JMSReplyTo");
        // An empty string counts the same as unset.
        if (replyToString == null || replyToString.length() == 0) {
            replyToString = null;
        }
        return replyToString;
    }

    /**
     * Finalize the JMS connection manager.
     * 
     * @throws Exception
     */
    public void finalize() throws Exception {
        // Called from finalize_jms to close the shared connection manager.
        connectionManager.finalize();
    }

    public void finalizeVuserSession() throws Exception {
        // Only the calling thread's managers are finalized. Its thread_data entry remains set.
        getWorkflowManager().finalize();
        getSessionManager().finalize();
    }

    // Private methods

    private ISessionManager getSessionManager() {
        // Throws NullPointerException on a thread that has not run initVuserSession.
        return this.thread_data.get().sessionManager;
    }

    private IWorkflowManager getWorkflowManager() {
        return this.thread_data.get().workflowManager;
    }

    // Private classes

    private class ThreadData {
        ISessionManager sessionManager;

        IWorkflowManager workflowManager;
    }

    // Data members
    private ThreadLocal<ThreadData> thread_data = new ThreadLocal<ThreadData>();

    private IConnectionManager connectionManager;

    private BridgeInfo info;
}
