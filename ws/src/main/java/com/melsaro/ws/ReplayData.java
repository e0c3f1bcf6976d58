package com.melsaro.ws;

import java.util.Hashtable;
import java.util.Vector;

/**
 To service users creating stubs this class provides all the data for Requests and Responses.
 It provides everything that the service users will use.
 */
public class ReplayData
{

    /**
     * Native handle held as an int, where 0 means none. Every public method checks it and falls
     * back to E_FAIL, 0, null or nothing instead of calling native code.
     */
    private int m_pDispReplayData = 0;

    /**
     * ProxyData Class
     * Contains proxy host, port, domain and password
     */
    public class ProxyData
    {
        private String _host;
        private String _password;
        private String _domain;
        private int _port;

		/**
		 * The inner classes are not static, so outside code creates them through a ReplayData
		 * instance.
		 */
		public ProxyData(String Host, int Port, String Password, String Domain)
        {
            _host = Host;
            _port = Port;
            _password = Password;
            _domain = Domain;
        }
        
        public String getHost()
        { return _host; }
        
        public int getPort()
        { return _port; }
        
        public String getPassword()
        { return _password; }
        
        public String getDomain()
        { return _domain; }
    }
    
    
    /**
     * Holds the JVM and Toolkit configuration
     */
    public class ClientCofiguration
    {
        private String appConfig;
        private String PolicyFile;
        
        /**
         * The JVM config is kept as appConfig and the toolkit config as PolicyFile.
         */
        public ClientCofiguration(String JvmConfig, String ToolkitConfig)
        {
            appConfig = JvmConfig;
            PolicyFile = ToolkitConfig;
        }
        String getJvmConfig()
        {
            return appConfig;
        }
        
        String getToolkitConfig()
        {
            return PolicyFile;
        }
    }
    
    /**
     * Holds the path and type of the attachment
     */
    public class Attachment
    {
        private String Type;
        private String Path;
        
        /**
         * The path comes first and the type second.
         */
        public Attachment(String attPath, String attType)
        {
            Type = attType;
            Path = attPath;
        }
        public String getPath()
        {
            return Path;
        }
        public String getType()
        {
            return Type;
        }
        
    }
	
	
    /**
     * Constructor from a native replay data pointer
     * @param pReplayData The replay data pointer.
     */
    public ReplayData(int pReplayData) 
    {
        m_pDispReplayData = pReplayData;
    }


 	/**
     * Sets the last soap request XML sent to the service.
	 * @param bsXML The XML of the soap (may include attachments info)
	 */
	public int SetLastSoapRequest(String bsXML)
	{
		// Returns the native result code, or HResult.E_FAIL without a handle.
		if (m_pDispReplayData != 0)
		{
	    	return SetLastSoapRequest(m_pDispReplayData, bsXML);
		}
		else 
		{
        	return HResult.E_FAIL;
    	}
	}



 	/**
     * Sets the last soap response XML returned from a Web Service invocation.
	 * @param bsXML The returned XML from a Web Service (may include attachments info)
	 */
	public int SetLastSoapResponse(String bsXML)
	{
		if (m_pDispReplayData != 0)
		{
	    	return SetLastSoapResponse(m_pDispReplayData, bsXML);
		}
		else 
	    {
    	    return HResult.E_FAIL;
    	}
	}

	/**
     * This is the operation timeout
	 * @return The operation timeout
	 */
	public int GetOperationTimeout()
	{
		if (m_pDispReplayData != 0)
		{
	    	return GetOperationTimeout(m_pDispReplayData);
		}
		else 
		{
        	return 0;
    	}

	}


	/**
     * Proxy settings; not provided, always null.
	 */
	public ProxyData GetProxyData()
	{
        return null;
	}

    /**
     * Returns the JVM and toolkit properties, or null without replay data.
     */
    public ClientCofiguration GetClientCofiguration()
    {
        // Both property strings are read only when a handle exists.
        if (m_pDispReplayData != 0) 
        {
            String appConfig = GetJVMProperties(m_pDispReplayData);
            String policyFile = GetToolkitProperties(m_pDispReplayData);
            return new ClientCofiguration(appConfig, policyFile);
        }
        else 
        {
            return null;
        }
    }

	/**
     * Attachments that have to be attached to the request. The vector consists instances of Attachment classes
	 * @return Vector of all attachments to the request
	 */
	public Vector GetRequestAttachments()
	{
		// Reads indexes from 0 upward and stops at the first missing or empty path, so a gap ends
		// the list. Without a handle the result is empty.
		Vector vAttachments = new Vector();
		Attachment att;
		int i = 0;
		
		do
		{
			att = GetRequestAttachment(i);
			if (att != null && att.getPath() != null && att.getPath().length() != 0)
			{
				vAttachments.add(att);
				i++;
			}
			else
				return vAttachments;
			
		} while (true);

	}


	/**
     * As an alternative method of getting the attachment data you can use this to get the data of a particular attachment
	 * Returns Attachment that consists of the attachment properties in a structure
	 * @param index The index of the attachment
	 * @return Attachment The attachment at the given index
	 */
	public Attachment GetRequestAttachment(int index)
	{
		if (m_pDispReplayData != 0)
		{
		 	String sPath = GetRequestAttachmentPath(m_pDispReplayData, index);
		 	String sType = GetRequestAttachmentType(m_pDispReplayData, index);
		 	return new Attachment(sPath, sType);
		}
		else 
	    {
    	    return null;
    	}
	}

	/**
     * Adds a response path to the collection of attachement paths.
     * The information collected by this method is for a response
     * that consists of one or more attachments. These attachments are
     * passed through the path to the file where they are found.
	 * @param path The path to the attachment
	 */
	public void AddResponseAttachment(String path)
	{
		// Does nothing without a handle.
		if (m_pDispReplayData != 0)
	    	AddResponseAttachment(m_pDispReplayData, path);
	}


	/**
     * This is the count of all soap headers of the request
	 * Returns the total number of the soap headers
	 */
	public long GetRequestSoapHeadersCount()
    {
        if (m_pDispReplayData != 0)
	    {
	        // The count and index are long to match the native signatures.
	        return GetRequestSoapHeadersCount(m_pDispReplayData);
    	}
	    return 0;
	}

	/**
     * When this method is invoked the soap header at the given index will be returned
	 * Returns the soap header at the given position 
	 * @param index The requested index
	 * @return The soap header at the given position
	 */
	public String GetRequestSoapHeader(long index)
	{
	    if (m_pDispReplayData != 0)
	    {
	        return GetRequestSoapHeader(m_pDispReplayData, index);
    	}
	    return null;
	}
	
	/**
     * Get the names of all http headers
     * @return Array of strings with the names of the HTTP headers for the request
     */
	public String[] GetRequestHTTPHeaderNames()
	{
	    if (m_pDispReplayData != 0)
	    {
	    	String[] sArr = null;
	    	SafeArray2 saNames = null;
	    	// A 0 from the native call means no names and yields null, as does a missing handle.
	    	int iNamesPtr = GetRequestHTTPHeaderNames(m_pDispReplayData);
	    	if (iNamesPtr != 0)
	    	{
	    	    saNames = SafeArray2.AttachArray(iNamesPtr);
	    	    // Elements are copied out before the native array is disposed; each must convert
	    	    // to a String, or the cast throws.
	    	    Object[] oArr = saNames.toArray();
	    	    saNames.dispose();
	    	    
	    	    sArr = new String[oArr.length];
	    	    for (int i = 0; i < oArr.length; i++ )
	    	    {
	    	        sArr[i] = (String)oArr[i];
	    	    }
	    	}
	    	return sArr; 
	    }
	    return null;
	}
	

	
	/**
	 * Returns the value of given HTTP header, if that exists
	 * @param bsName The given HTTP header name
	 * @return The value of the associated HTTP header
	 */
    public String GetRequestHTTPHeader(String bsName)
    {
        if (m_pDispReplayData != 0)
        {
    		return GetRequestHTTPHeader(m_pDispReplayData, bsName);
    	}
    	return null;
    }
    
    //method that will return table with all headers and their values
    public Hashtable GetRequestHTTPHeaders()
    {
        String[] headerNames = GetRequestHTTPHeaderNames();
        // No names gives an empty table rather than null.
        if (headerNames == null)
            return new Hashtable();
        Hashtable headerTable = new Hashtable(headerNames.length);
        
        for(int i = 0; i < headerNames.length; i++)
        {
            String headerValue = GetRequestHTTPHeader(headerNames[i]);
            // Hashtable rejects null values, so each listed name must return a value; a repeated
            // name keeps the last value.
            headerTable.put(headerNames[i], headerValue);
        }
        return headerTable;
    }

	/**
    * Adds a name & value pair to the list of HTTP headers for the response
    * of Web Service operation 
	* @param bsName The given HTTP header name
	* @param bsValue The value of the given header name
	*/
	public void AddResponseHTTPHeader(String bsName, String bsValue)
	{
		if (m_pDispReplayData != 0)
	    	AddResponseHTTPHeader(m_pDispReplayData, bsName, bsValue);
	}

	
	/**
	* Kept for existing scripts; same as GetNetworkSecurityTokens.
	* 
	* Return an array of the defined Security Tokens for the current m_pDispReplayData object. 
	* May be null
	*/	
	public SecurityToken[] GetSecurityTokens()
	{
		// Delegates and gives identical results, including null.
		return GetNetworkSecurityTokens();
	}
	
	
	 /**
	* Returns all security related tokens.
	*
	* Return an array of the defined Security Tokens for the current m_pDispReplayData object. 
	* May be null
	*/
	public SecurityToken[] GetNetworkSecurityTokens()
	{
		if (m_pDispReplayData != 0)
	    {
	        int iTokenCount = CountNetworkSecurityTokens(m_pDispReplayData);
      
			// Returns null, not an empty array, when the count is zero or negative.
			if (iTokenCount > 0)
			{
				int iTokenType;
				SecurityToken[] tokens = new SecurityToken[iTokenCount];
				
				for (int i = 0; i < iTokenCount; i++)
				{
					int pSaParams;
					Object[] oParams;
					
					iTokenType = GetNetworkTokensType(m_pDispReplayData, i);
					// A slot stays null when its type is negative or it has no params array, so
					// callers must check each entry.
					if (iTokenType > -1)
					{
						pSaParams = GetNetworkTokenParams(m_pDispReplayData, i);
						if (pSaParams != 0)
						{
							SafeArray2 saParams = SafeArray2.AttachArray(pSaParams);
							oParams = saParams.getAsArray();
							// The params are converted to Java objects before the native array is
							// disposed.
							saParams.dispose();
					            		
							tokens[i] = new SecurityToken(iTokenType, oParams);
						}
					}
				}
				
				return tokens;
			}
	    }
	    return null;
	}
	
	
	/**
	 * Each native call takes the handle as its first argument.
	 */
	private static native String GetRequestAttachmentPath(int pIGlueRepData, int index);
	//(index) =  String
	
	
	private static native String GetRequestAttachmentType(int pIGlueRepData, int index);
	//(index) = String
	
	
	private static native void AddResponseAttachment(int pIGlueRepData, String bsName);
	//(bsName) = Void
	
	
	private static native long GetRequestSoapHeadersCount(int pIGlueRepData);
	
	
	private static native String GetRequestSoapHeader(int pIGlueRepData, long index);
	//(index) = String

   private static native int GetRequestHTTPHeaderNames(int pIGlueRepData);
    // () = SafeArray
    
    private static native String GetRequestHTTPHeader(int pIGlueRepData, String bsName);
    //(bsName) = String
    
	private static native void AddResponseHTTPHeader(int pIGlueRepData, String bsName, String bsValue);
	//(bsName, bsValue) = Void

    private static native String GetJVMProperties(int pIGlueRepData);
    // () = String
    
    private static native String GetToolkitProperties(int pIGlueRepData);
    // () = String
    
    private static native int CountNetworkSecurityTokens(int pIGlueRepData);
    // () = int
    
    private static native int GetNetworkTokensType(int pIGlueRepData, int index);
    // (index) = int
    
    private static native int GetNetworkTokenParams(int pIGlueRepData, int index);
    // (index) = SafeArray
 
    private static native int SetLastSoapRequest(int pIGlueRepData, String bsXML);
    // (bsXML) = int
    
    private static native int SetLastSoapResponse(int pIGlueRepData, String bsXML);
    // (bsXML) = int
    
    private static native int GetOperationTimeout(int pIGlueRepData);
    // () = int
 
}
