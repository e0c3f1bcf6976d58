package com.melsaro.ws.jms;

import java.util.Properties;

/**
 * This class encapsulates the bridge DLLs logic.
 *         It contains all information that is shared between different components of the bridge.
 */

public class BridgeInfo extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     *
     * @return ISessionManager object that the use class by the client extension
     * @throws Exception
     */
    public ISessionManager getSessionManager() throws Exception {
        // Every getter creates a new instance of the class loaded through JMSBridge.getLoader(),
        // so two calls never return the same manager. The loaded class needs an accessible
        // no-argument constructor.
        return (ISessionManager)JMSBridge.getLoader().loadSessionManager().newInstance();
    }
    /**
     *
     * @return IConnectionManager object that the use class by the client extension
     * @throws Exception
     */
    public IConnectionManager getConnectionManager() throws Exception {
        return (IConnectionManager)JMSBridge.getLoader().loadConnectionManager().newInstance();
    }
    /**
     *
     * @return IWorkflowManager object that the use class by the client extension
     * @throws Exception
     */
    public IWorkflowManager getWorkflowManager() throws Exception {
        return (IWorkflowManager)JMSBridge.getLoader().loadWorkflowManager().newInstance();
    }
}
