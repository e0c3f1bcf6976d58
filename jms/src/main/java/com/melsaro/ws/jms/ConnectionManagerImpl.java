/*
 * Keeps a fixed-size pool of JMS connections that are created from a connection factory found
 * through JNDI, and hands them out in round-robin order. initialize must run first: it reads the
 * pool size, builds the JNDI environment from the given properties, looks up the factory and
 * allocates the connection array. getOrCreateConnection creates one connection per call until the
 * pool is full and only then begins cycling, so the two counters and the array are shared state
 * guarded by its synchronized lock. finalize closes only the connections that were actually
 * created.
 */
package com.melsaro.ws.jms;

import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.naming.InitialContext;
import javax.naming.Reference;

import org.omg.CORBA.ORB;

public final class ConnectionManagerImpl implements IConnectionManager {

	private String securityPrincipal = null;
	private String securityCredentials = null;
	private String providerUrl = null;

	/**
	 * Slots [0, actualConnections) hold started connections; the rest stay null until created.
	 */
	Connection connections[];
	int numberOfConnections;
	int actualConnections;
	/**
	 * Grows by one for each connection created, and in the full-pool branch is reduced modulo the
	 * pool size before use.
	 */
	int currentRoundRobinPositionInConnections;

	ConnectionFactory factory;

	public ConnectionManagerImpl() {
	}

	/**
	 * Ignores every property; all configuration comes through initialize.
	 */
	public void setProperty(String name, String value) {
	}

	public void initialize(Properties properties) throws Exception {

		// Must run before the array is allocated at the end of this method, because that
		// allocation uses the count set here.
		setNumberOfConnections(properties); // set number of connections parameter.

		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();

		String setSecuredJNDILookup = (String)properties.get(JMSConstants.ENABLE_TIBCO_SSL_JNDI_LOOKUP);
		// compareToIgnoreCase accepts "true" in any letter case; a missing key leaves the setting
		// off.
		if (setSecuredJNDILookup != null && setSecuredJNDILookup.compareToIgnoreCase("true") == 0) {
			hashtable.put ("com.tibco.tibjms.naming.security_protocol", "ssl");
		}

		providerUrl = (String) properties.get(JMSConstants.RTS_PROVIDE_URL);
		hashtable.put("java.naming.factory.initial", properties.get(JMSConstants.RTS_INITIAL_CONTEXT_FACTORY));
		hashtable.put("java.naming.provider.url", providerUrl);
		NativeLogger.logDebugBoth("java.naming.provider.url = " + properties.get(JMSConstants.RTS_PROVIDE_URL));
		NativeLogger.logDebugBoth("java.naming.factory.initial = " + properties.get(JMSConstants.RTS_INITIAL_CONTEXT_FACTORY));

		String setOrb = (String)properties.get(JMSConstants.SET_CORBA_ORB);
		if (setOrb != null && setOrb.compareToIgnoreCase("true") == 0) {	
			hashtable.put("java.naming.corba.orb", ORB.init((String[]) null, (Properties) null));
		}
		
		securityPrincipal = (String)properties.get(JMSConstants.RTS_SECURITY_PRINCIPAL);
		// A blank principal is stored as null, so createConnection later receives null instead of
		// spaces.
		if (securityPrincipal != null && !securityPrincipal.trim().equals("")) {
			hashtable.put ("java.naming.security.principal", securityPrincipal); // Authenticate with JNDI using username
			NativeLogger.logDebugBoth("java.naming.security.principal=" + securityPrincipal);
		} else {
			securityPrincipal = null;
		}

		securityCredentials = (String)properties.get(JMSConstants.RTS_SECURITY_CREDENTIALS);
		if (securityCredentials != null && !securityCredentials.trim().equals("")) {
			hashtable.put ("java.naming.security.credentials", securityCredentials); // Authenticate with JNDI using password
			NativeLogger.logDebugBoth("java.naming.security.credentials=********");
		} else {
			securityCredentials = null;
		}

		InitialContext initialcontext = new InitialContext(hashtable);

		Object fact_obj = initialcontext.lookup(properties.getProperty(JMSConstants.RTS_CONNECTION_FACTORY));

		if (fact_obj == null)
			throw new Exception("Connection factory is null.");

		// A Reference means the lookup returned an unresolved binding rather than a factory
		// object; the cast below would fail, so the reference's class, factory and location are
		// reported instead.
		if (fact_obj instanceof Reference) {
			Reference ref = (Reference)fact_obj;
			throw new Exception("lookup return javax.naming.Reference. class = " + ref.getClassName() + " factory name = " + ref.getFactoryClassName() + " fact location = " + ref.getFactoryClassLocation()); 
		}

		factory = (ConnectionFactory)fact_obj;

		connections = new Connection[numberOfConnections];
	}

	/**
	 * Set number of connection to create.
	 * 
	 * @param properties
	 * Set the number of connection parameter to create.
	 */
	private void setNumberOfConnections(Properties properties) {

		// A missing key gives null, and parseInt(null) throws NumberFormatException, so an absent,
		// non-numeric or out-of-range value all end with the default count.
		String value = properties.getProperty(JMSConstants.RTS_CONNECTIONS_PER_PROCESS);

		try {
			numberOfConnections = Integer.parseInt(value);
		} catch (NumberFormatException numberformatexception) {
			numberOfConnections = JMSConstants.DEFAUL_NUMBER_CONNECTIONS_PER_PROCESS;
		}
		if (numberOfConnections < JMSConstants.MIN_NUMBER_CONNECTIONS_PER_PROCESS
				|| numberOfConnections > JMSConstants.MAX_NUMBER_CONNECTIONS_PER_PROCESS) {
			numberOfConnections = JMSConstants.DEFAUL_NUMBER_CONNECTIONS_PER_PROCESS;
		}
	}

	/**
	 * With a pool of 2: call 1 creates slot 0 (actual 1, position 1); call 2 creates slot 1
	 * (actual 2, position 2); call 3 reduces position 2 % 2 = 0 and returns slot 0; call 4 returns
	 * slot 1.
	 */
	public synchronized Connection getOrCreateConnection() throws MercJMSException {

		if (actualConnections < numberOfConnections) {
			Connection connection = CreateConnection();	
			NativeLogger.logInfoBoth("Created a new JMS Queue connection " + connection.toString());	
			
			// The connection is stored before the client ID is set and the connection started, so
			// discardLastConnection can take it back out if either step fails.
			connections[actualConnections++] = connection;
			
			
			// Uses the count after the increment, so the client IDs within one JVM run from 1 to
			// the pool size, for example ID_<runtime name>_1.
			String clientId = String.format("ID_%s_%s", 
			        ManagementFactory.getRuntimeMXBean().getName(), actualConnections);
			try {
				String currentClientID = connection.getClientID();
				// A client ID that the provider already assigned is kept, and only an empty one is
				// replaced.
				if (currentClientID == null || currentClientID.isEmpty()) {
					connection.setClientID(clientId);
				}
				NativeLogger.logInfoInternal(String.format("Client ID [%s] was set for connection", clientId));
			} catch (JMSException e) {
				discardLastConnection();
				throw new MercJMSException(ErrorCodes.CREATE_CONNECTION_FAILED_CLIENT_ID, ErrorCodes.CREATE_CONNECTION_FAILED_CLIENT_ID_MSG, e);
			}
			try {
				connection.start();
			}
			catch (JMSException e) {
				discardLastConnection();
				throw new MercJMSException(ErrorCodes.START_CONNECTION_FAILED, ErrorCodes.START_CONNECTION_FAILED_MSG, e);
			}
			// The position is advanced only after a connection succeeds, because a failed slot is
			// discarded and then created again on the next call.
			currentRoundRobinPositionInConnections++; 
			return connections[actualConnections - 1];   

		} else {
			currentRoundRobinPositionInConnections %= numberOfConnections;
			return connections[currentRoundRobinPositionInConnections++];
		}
	}

	/**
	 * Takes the connection that failed to get its client ID or to start out of the pool and closes
	 * it, so the next call creates its slot again.
	 */
	private void discardLastConnection() {
		// Relies on the failing connection being the last one stored, at index actualConnections -
		// 1.
		Connection connection = connections[--actualConnections];
		connections[actualConnections] = null;
		try {
			connection.close();
		} catch (JMSException e) {
			// the failure that discarded it is the one reported
		}
	}

	/**
	 * Maps provider failures to bridge error codes: a security failure, a refused connection to
	 * the provider URL (detected by a ConnectException cause), and any other failure.
	 */
	private Connection CreateConnection() throws MercJMSException 
	{
		Connection connection = null;

		try {
			// The principal and credentials are null when they were blank in the configuration.
			connection = factory.createConnection(securityPrincipal, securityCredentials);
		} catch (JMSSecurityException securityEx) {
			throw new MercJMSException(ErrorCodes.CREATE_CONNECTION_FAILED_SECURITY, ErrorCodes.CREATE_CONNECTION_FAILED_SECURITY_MSG, securityEx);
			
		} catch (JMSException createConEx) {
			
			// in case the connection to the provider URL was refused
			if (createConEx.getCause() instanceof ConnectException){	
				throw new MercJMSException(ErrorCodes.FAILED_CONNECTING_URL, String.format(ErrorCodes.FAILED_CONNECTING_URL_MSG, providerUrl), createConEx);
			}
			
			// in all other cases
			throw new MercJMSException(ErrorCodes.CREATE_CONNECTION_FAILED, ErrorCodes.CREATE_CONNECTION_FAILED_MSG, createConEx);
		}

		return connection;
	}

	/**
	 * A close failure ends the loop and propagates, so any later connections stay open.
	 */
	public void finalize() throws Exception {
		for (int i=0; i < actualConnections; i++) {
			connections[i].close();
		}
	}
}
