/*
 * Builds a JNDI naming context from the bridge properties, keeps one JMS Session made from a
 * caller's Connection, and resolves queue and topic names through JNDI. initialize must run before
 * getQueue or getTopic, since both look names up in jndicontext. The fallback for names bound as
 * both a queue and a topic uses the cached session, so it needs getSession to have been called
 * first. finalize closes the session and then the context.
 */
package com.melsaro.ws.jms;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.CannotProceedException;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.omg.CORBA.ORB;

/**
 * Class wraps the management of creating and caching the JMS Session and of
 * looking up Queue and Topic objects.
 */
public class SessionManagerImpl implements ISessionManager {
	BridgeInfo info;
	/**
	 * Created by the first getSession call and returned by every later call, whatever Connection
	 * is passed then.
	 */
	Session session;
	Context jndicontext;

	@Override
	public void initialize(BridgeInfo props) throws Exception {

		info = props;

		Hashtable<String, Object> jndiproperties = new Hashtable<String, Object>();

		jndiproperties.put(Context.INITIAL_CONTEXT_FACTORY,
				props.get(JMSConstants.RTS_INITIAL_CONTEXT_FACTORY));
		jndiproperties.put(Context.PROVIDER_URL,
				props.get(JMSConstants.RTS_PROVIDE_URL));

		/*
		 * Optional security principal and credentials used to authenticate
		 * the JNDI lookup; blank values are ignored.
		 */
		String securityPrincipal = (String) props.get(JMSConstants.RTS_SECURITY_PRINCIPAL);
		if (securityPrincipal != null && !securityPrincipal.trim().equals("")) {
			jndiproperties.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
		} else {
			securityPrincipal = null;
		}

		String securityCredentials = (String) props.get(JMSConstants.RTS_SECURITY_CREDENTIALS);
		if (securityCredentials != null
				&& !securityCredentials.trim().equals("")) {
			jndiproperties.put(Context.SECURITY_CREDENTIALS,
					securityCredentials);
		} else {
			securityCredentials = null;
		}

		// do we have to set corba orb
		String setOrb = (String) props.get(JMSConstants.SET_CORBA_ORB);
		// Only the string "true" in any letter case, such as "TRUE", turns this on; a missing
		// value or "yes" leaves it off.
		if (setOrb != null && setOrb.compareToIgnoreCase("true") == 0) {
			// ORB.init with no arguments and no properties gives a default ORB, which the naming
			// provider can read from the environment.
			jndiproperties.put("java.naming.corba.orb", ORB.init(
					(String[]) null, null));
		}

		// check if we need to enable secure jndi lookup for tibco
		String setSecuredJNDILookup = (String) props
				.get(JMSConstants.ENABLE_TIBCO_SSL_JNDI_LOOKUP);
		if (setSecuredJNDILookup != null
				&& setSecuredJNDILookup.compareToIgnoreCase("true") == 0) {
			jndiproperties.put("com.tibco.tibjms.naming.security_protocol",
					"ssl");
		}

		// A NamingException from the constructor propagates to the caller, leaving jndicontext
		// unset.
		jndicontext = new InitialContext(jndiproperties);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melsaro.ws.jms.ISessionManager#setProperty(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void setProperty(String name, String value) {
	}

	@Override
	public Session getSession(Connection con) throws MercJMSException{
		try
		{
	    	if(session == null)
	    	{
	    		// The session is not transacted, and received messages are acknowledged
	    		// automatically.
	    		session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);   	
	    	}
	    	
	    	return session;
			
		} catch(JMSException jmsEx) {
			throw new MercJMSException(ErrorCodes.INIT_SESSION_FAILED, ErrorCodes.INIT_SESSION_FAILED_MSG, jmsEx);
		}
	}

	@Override
	public Queue getQueue(String queueName) throws MercJMSException {
		// A null or empty name returns null rather than throwing, so callers must check the
		// result.
		if (queueName == null || queueName.equals(""))
			return null;
		try {
			// If the bound object is not a Queue, the ClassCastException is caught below and
			// wrapped with the queue name.
			return (Queue) jndicontext.lookup(queueName);
		} catch (CannotProceedException e) {
			// a name shared by a topic and a queue is resolved through the session
			 if (e.getMessage().matches("Name .*? is ambiguous: both a topic and a queue exist"))
             {
				try {
					return session.createQueue(queueName);
				} catch (JMSException jmsEx) {
					// The helper always throws, so the line after this block runs only when the
					// message does not match.
					ThrowGetQueueException(queueName, jmsEx);
				}
             }
			ThrowGetQueueException(queueName, e);
			
		} catch (Exception jmsLookupEx) {
			ThrowGetQueueException(queueName, jmsLookupEx);
		}
		// No path reaches this line, since each catch branch throws; Java still requires a return.
		return null;
	}

	/**
	 * Always throws; the message is GET_QUEUE_FAILED_MSG formatted with the queue name, and the
	 * cause is kept.
	 */
	private void ThrowGetQueueException(String queueName, Exception jmsLookupEx)
			throws MercJMSException {
		throw new MercJMSException(ErrorCodes.GET_QUEUE_FAILED, String.format(ErrorCodes.GET_QUEUE_FAILED_MSG, queueName), jmsLookupEx);
	}

	@Override
	public Topic getTopic(String topicName) throws MercJMSException {
		if (topicName == null || topicName.equals("")) {	
			return null;
		}
				
		try {
			// Same lookup and fallback as getQueue, with Topic casts and topic error codes.
			return (Topic) jndicontext.lookup(topicName);
		} catch(CannotProceedException e) {
			
			 if (e.getMessage().matches("Name .*? is ambiguous: both a topic and a queue exist"))
             {
				try {
					return session.createTopic(topicName);
				} catch (JMSException jmsEx) {
					ThrowGetTopicException(topicName, jmsEx);
				}
             }
			ThrowGetTopicException(topicName, e);			
			
		} catch (Exception jmsLookupEx) {
			ThrowGetTopicException(topicName, jmsLookupEx);
		}
		return null;
	}

	private void ThrowGetTopicException(String topicName, Exception e)
			throws MercJMSException {
		throw new MercJMSException(ErrorCodes.GET_TOPIC_FAILED, String.format(ErrorCodes.GET_TOPIC_FAILED_MSG, topicName), e);
	}

	@Override
	public void finalize() throws Exception {
		// The cached session and the naming context are closed; the connection passed to
		// getSession is left open.
		if (session != null)
			session.close();
		// If closing the session throws, this step is skipped and the context stays open.
		if (jndicontext != null)
			jndicontext.close();
	}
}
