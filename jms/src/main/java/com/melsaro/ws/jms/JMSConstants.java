package com.melsaro.ws.jms;

/**
 * Constants used by the JMS bridge.
 */
public interface JMSConstants {

    //////////////////////////////////////////////////////////////////////////
    // Return codes; failures are reported by exceptions carrying
    // a more descriptive error
    //////////////////////////////////////////////////////////////////////////
    public static final int ERROR_OK = 1; // must be non 0 to indicate OK
    /**
     * Zero is reserved for failures of unknown cause. ERROR_OK stays nonzero so callers can test
     * for success.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_LOAD = 2;
    public static final int ERROR_NAMING = 3;
    public static final int ERROR_JMS = 4;

    ///////////////////////////////////////////////////////////////////////////////////
    // These are the runtime parameter keys
    ///////////////////////////////////////////////////////////////////////////////////
    public static final String RTS_PROVIDE_URL = "JNDI_provider_URL";
    public static final String RTS_INITIAL_CONTEXT_FACTORY = "JNDI_InitialContextFactory";
    public static final String RTS_CONNECTION_FACTORY = "ConnectionFactory";
    /**
     * Bounded by MIN/MAX_NUMBER_CONNECTIONS_PER_PROCESS (1 to 50), with a default of 5.
     */
    public static final String RTS_CONNECTIONS_PER_PROCESS = "connections_per_process";
    // Default settings
    public static final int DEFAUL_NUMBER_CONNECTIONS_PER_PROCESS = 5;
    // in milliseconds
    public static final int DEFAUL_RECEIVE_TIMEOUT = 120000;
    /**
     * A value of "1" tells loadRTS to read user_define_timeout instead.
     */
    public static final String RTS_RECEIVE_TIMEOUT = "msg_timeout";
    public static final String RTS_AUTO_GENERATE_SELECTOR = "auto_generate_selector";
    /**
     * Given in seconds. loadRTS multiplies it by 1000.
     */
    public static final String RTS_USER_DEFINED_TIMEOUT = "user_define_timeout";
    public static final String RTS_SECURITY_PRINCIPAL = "SecurityPrincipal";
    public static final String RTS_SECURITY_CREDENTIALS = "SecurityCredentials";
    public static final String SET_CORBA_ORB = "SetCorbaOrb";
    public static final String JMS_LOG_FILE = "JMSLogFile";

    // Connections per process available settings
    public static final int MIN_NUMBER_CONNECTIONS_PER_PROCESS = 1;
    public static final int MAX_NUMBER_CONNECTIONS_PER_PROCESS = 50;
    // Receive Timeout available settings
    public static final long MIN_RECEIVE_TIMEOUT = 0;
    /**
     * Receive timeouts range from 0 to 120000 ms.
     */
    public static final long MAX_RECEIVE_TIMEOUT = 120000;

    // Content type and buffer size
    public static final String CONTENT_TYPE = "contentType";
    /**
     * Chunk size for reading BytesMessage bodies. Longer bodies take several reads, e.g. 12000
     * bytes take three reads.
     */
    public static final int BUFFERSIZE = 5000;

    // JMS mode message properties
    public static final String JMS_MESSAGE_TYPE = "JMS_MESSAGE_TYPE";
    public static final String JMS_MESSAGE_TYPE_TEXT = "TextMessage";
    public static final String JMS_MESSAGE_TYPE_BYTES = "BytesMessage";
    public static final String JMS_MESSAGE_TYPE_DEFAULT = "Default";
    public static final String ENABLE_TIBCO_SSL_JNDI_LOOKUP = "EnableTibcoSslJndiLookup";
}
