package com.melsaro.ws.jms;

import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.NoInitialContextException;

/**
 * The class JMSBridge exposes the functionalities required to interact with the JMS server.
 */
public class JMSBridge {
    /**
     * Browse the messages in a queue.
     * 
     * @param queue_name name of the queue to browse.
     * @return the messages currently on the queue.
     * @throws MercJMSException
     */
    public static JMSMessagesContainer browse_queue(String queue_name) throws MercJMSException {
        // Needs init_jms to have run first, because jms_support stays null until then. The calling
        // thread also needs init_session, since the support object works through that thread's
        // session and workflow managers.
        return jms_support.browseMessagesQueue(queue_name);
    }

    /**
     * Sends a message to a queue, and waits for a response for a specified amount of time on another queue. If a response is received it will
     * return the received message, otherwise an exception is thrown.
     * 
     * @param msg body of the message to send
     * @param send_queue_name queue to dispatch the Message on.
     * @param receive_queue_name queue to receive the message on.
     * @return Response received on the response queue.
     * @throws MercJMSException
     */
    public static JMSMessage send_receive_message_queue(String msg, String send_queue_name, String receive_queue_name) throws MercJMSException {
        // The body is encoded with the platform default charset. A null msg throws
        // NullPointerException before anything is sent.
        JMSMessage jmsMessage = jms_support.sendReceiveMessageQueue(send_queue_name, receive_queue_name, msg.getBytes());

        // A null reply means nothing arrived within the receive timeout. It becomes error 00013,
        // so callers never receive null.
        if (jmsMessage == null) {
            throw new MercJMSException(ErrorCodes.RECV_MESSAGE_IN_TIME_FAILED, ErrorCodes.RECV_MESSAGE_IN_TIME_FAILED_MSG, null);
        }
        return jmsMessage;
    }

    /**
     * Send a message to the specified queue.
     * 
     * @param msg Body of the message to send.
     * @param name Name of the queue to send the message to.
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int send_message_queue(String msg, String name) throws MercJMSException {
        // The body is encoded with the platform default charset.
        jms_support.sendMessageQueue(name, msg.getBytes());
        return JMSConstants.ERROR_OK;
    }

    /**
     * Receive a message from the specified queue.
     * 
     * @param queue name of the queue to receive the message from.
     * @return response message from the queue.
     * @throws MercJMSException
     */
    public static JMSMessage receive_message_queue(String queue) throws MercJMSException {
        JMSMessage ret = jms_support.receiveMessageQueue(queue);
        // This exception has no error code, so getErrorCode reports "[No Error Code]".
        if (ret == null) {
            throw new MercJMSException("NULL message received after timeout expired");
        }
        return ret;
    }

    /**
     * subscribe to a specified topic.
     * 
     * @param name name of the subscription.
     * @param topic name of the topic to subscribe to.
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int subscribe_topic(String name, String topic) throws MercJMSException {
        jms_support.subscribeTopic(name, topic);
        return JMSConstants.ERROR_OK;
    }

    /**
     * Publish a message to the specified Topic.
     * 
     * @param msg Body of the message to send.
     * @param name Name of the Topic to send the message to.
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int publish_message_topic(String msg, String name) throws MercJMSException {
        jms_support.publishMessageTopic(name, msg.getBytes());
        return JMSConstants.ERROR_OK;
    }

    /**
     * Receive a message from the specified Topic.
     * 
     * @param name name of the subscription.
     * @param topic name of the Topic the message is published to.
     * @return response message from the topic.
     * @throws MercJMSException
     */
    public static JMSMessage receive_message_topic(String name, String topic) throws MercJMSException {
        JMSMessage ret = jms_support.receiveMessageTopic(name, topic);
        // Turns a receive timeout into error 00006 instead of returning null.
        if (ret == null) {
            throw new MercJMSException(ErrorCodes.RECIEVE_MESSAGE_NULL, ErrorCodes.RECIEVE_MESSAGE_NULL_MSG, null);
        }
        return ret;
    }

    /**
     * Set general JMS settings that are imposed before the JMS initialization.
     * 
     * @param name Name of the property to add.
     * @param value Value of the property.
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int jms_set_general_property(String name, String value) throws MercJMSException {
        NativeLogger.logInfo("jms_set_general_property called - " + name + " = " + value);
        NativeLogger.logDebugInternal("jms_set_general_property called - " + name + " = " + value);
        // Stored in info so that init_jms passes it to jms_support.initialize. Call this before
        // init_jms for the setting to take part in initialization.
        info.put(name, value);

        if (jms_support != null) {
            // Once initialized, the value is also forwarded to the live instance, which applies it
            // to the calling thread's workflow manager.
            jms_support.setProperty(name, value);
        }
        return JMSConstants.ERROR_OK;
    }

    /**
     * Set specific JMS message properties.
     * 
     * @param name Name of the property to add.
     * @param value Value of the property.
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int jms_set_message_property(String name, String value) throws MercJMSException {
        NativeLogger.logInfo("jms_set_message_property called - " + name + " = " + value);
        NativeLogger.logDebugInternal("jms_set_message_property called - " + name + " = " + value);
        // Applies only to the calling thread's workflow manager, so init_jms and init_session must
        // have run on this thread.
        jms_support.setMessageProperty(name, value);
        return JMSConstants.ERROR_OK;
    }

    /**
     * Sets the time out in milliseconds to wait for a message until a time out is issued.
     * 
     * @param millis time out in milliseconds for message retrieval.
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int set_receive_timeout(long millis) throws MercJMSException {
        // Affects only the calling thread's workflow manager.
        jms_support.setReceiveTimeout(millis);
        return JMSConstants.ERROR_OK;
    }

    /**
     * Get JMSSupport object instance.
     * 
     * @return JMSSupport object instance for current process.
     */
    public static IJMSSupport getJMSSupport() {
        // Null until init_jms succeeds. finalize_jms does not clear it.
        return jms_support;
    }

    /**
     * Initialize the JMS environment.
     * 
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int init_jms() throws MercJMSException {
        try {
            // make sure a context class loader is set on this thread before any name lookup
            if (Thread.currentThread().getContextClassLoader() == null) {
                DummyClassLoader.setContextClassLoader();
            }
            // Runs on every call, even after initialization. This is harmless because loadRTS
            // writes back a value that parses to itself, unless that value is exactly 1.
            loadRTS();

            // Load JMS Support object instance.
            synchronized (lock) {
                // The lock makes concurrent callers load the support class only once. Later calls
                // just return ERROR_OK.
                if (initialized == false) {
                    loader.loadExtension();
                    IJMSSupport support = (IJMSSupport) loader.loadJMSSupport().newInstance();
                    if (support == null) {
                        throw new Exception("failed to load JMSSupport");
                    }
                    // Must run before the native log level is set, as the existing comment
                    // requires. The instance is published only once initialized, so settings
                    // corrected after a failed attempt are not forwarded to it.
                    support.initialize(info);
                    jms_support = support;
                    // the log level is set once the JMS support is initialized
                    NativeLogger.initNativeLoggerLogLevel();
                    // Set only after every step succeeds. A failed attempt leaves it false, so a
                    // later call tries again.
                    initialized = true;
                }
            }
        }

        catch (NoInitialContextException icEx) {
            throw new MercJMSException(ErrorCodes.INIT_JMS_FAILED_INITIAL_CONTEXT_WRONG, ErrorCodes.INIT_JMS_FAILED_INITIAL_CONTEXT_WRONG_MSG, icEx);
        } catch (NameNotFoundException nnfEx) {
            throw new MercJMSException(ErrorCodes.INIT_JMS_FAILED_JMS_FACTORY_WRONG, ErrorCodes.INIT_JMS_FAILED_JMS_FACTORY_WRONG_MSG, nnfEx);
        } catch (Throwable e) {
            throw new MercJMSException(ErrorCodes.INIT_JMS_FAILED, ErrorCodes.INIT_JMS_FAILED_MSG, e);
        }
        return JMSConstants.ERROR_OK;
    }

    /**
     * Initialize a JMS session for the current thread.
     * 
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int init_session() throws MercJMSException {
        try {
            // make sure a context class loader is set on this thread before any name lookup
            if (Thread.currentThread().getContextClassLoader() == null) {
                DummyClassLoader.setContextClassLoader();
            }
            // Creates per-thread state. Each thread that sends or receives must call this after
            // init_jms.
            jms_support.initVuserSession();
        } catch (Throwable e) {
            throw new MercJMSException(ErrorCodes.INIT_SESSION_FAILED, ErrorCodes.INIT_SESSION_FAILED_MSG, e);
        }
        return JMSConstants.ERROR_OK;
    }

    /**
     * Finalize the JMS settings.
     * 
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int finalize_jms() throws MercJMSException {
        try {
            synchronized (lock) {
                if (initialized) {
                    // Closes the shared connection manager. Resetting the flag lets a later
                    // init_jms load and initialize a new instance.
                    jms_support.finalize();
                    initialized = false;
                }
            }
        } catch (Throwable e) {
            throw new MercJMSException(ErrorCodes.FIN_JMS_FAILED, ErrorCodes.FIN_JMS_FAILED_MSG, e);
        }
        return JMSConstants.ERROR_OK;
    }

    /**
     * Finalize a JMS session.
     * 
     * @return ERROR_OK on success.
     * @throws MercJMSException
     */
    public static int finalize_session() throws MercJMSException {
        try {
            // Closes only the calling thread's workflow and session managers.
            jms_support.finalizeVuserSession();
        } catch (Throwable e) {
            throw new MercJMSException(ErrorCodes.SESSION_CLOSE_FAILED, ErrorCodes.SESSION_CLOSE_FAILED_MSG, e);
        }

        return JMSConstants.ERROR_OK;
    }

    /**
     * loads runtime settings.
     */
    private static void loadRTS() {
        // Resolves msg_timeout and stores the result back. For example, "5000" stays 5000. "1", a
        // missing value or a non-numeric value switches to user_define_timeout in seconds, so "30"
        // becomes 30000; without that, the default of 120000 ms is used.
        int timeout = JMSConstants.DEFAUL_RECEIVE_TIMEOUT;
        String msg_timeout = (String) info.get(JMSConstants.RTS_RECEIVE_TIMEOUT);
        try {
            timeout = Integer.parseInt(msg_timeout);
        } catch (NumberFormatException nfe) {
            // not a number: use the user defined timeout instead
            timeout = 1;
        }

        // 1 is the sentinel for "use the user defined timeout".
        if (timeout == 1) {
            // in this case there is a user defined timeout
            try {
                String user_defined_timeout = (String) info.get(JMSConstants.RTS_USER_DEFINED_TIMEOUT);
                timeout = Integer.parseInt(user_defined_timeout) * 1000; // convert to milliseconds
            } catch (NumberFormatException nfe) {
                timeout = JMSConstants.DEFAUL_RECEIVE_TIMEOUT;
            }
        }

        // the value used is always saved back to info
        info.put(JMSConstants.RTS_RECEIVE_TIMEOUT, "" + timeout);
    }

    /**
     * Return RTS settings.
     * 
     * @return Runtime Settings.
     */
    static Properties getRTS() {
        // Returns the live instance, so changes made through it affect later initialization.
        return info;
    }

    static ClientLoader getLoader() {
        return loader;
    }

    // data members
    private static Object lock = new Object();
    /**
     * Read and written only while holding lock.
     */
    private static boolean initialized = false;
    private static ClientLoader loader = new ClientLoader();

    private static IJMSSupport jms_support;
    /**
     * Collects settings before initialization and is handed to the support object in init_jms.
     */
    private static BridgeInfo info = new BridgeInfo();
}
