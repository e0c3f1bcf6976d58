/*
 * Connection pool contract: initialize with configuration properties, then getOrCreateConnection
 * hands out connections, and finalize releases them.
 */
package com.melsaro.ws.jms;

import java.util.Properties;

import javax.jms.Connection;

public interface IConnectionManager
{

	public void initialize(Properties properties) throws Exception;
	public void setProperty(String name, String value);
	public Connection getOrCreateConnection() throws MercJMSException ;
	public void finalize() throws Exception;
}
