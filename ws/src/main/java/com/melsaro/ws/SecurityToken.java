package com.melsaro.ws;

/**
 * This class holds data for different type of security tokens used by the toolkit
 */
public class SecurityToken 
{
		/**
		 * These match the type numbers read by ReplayData, where negative types never become
		 * tokens.
		 */
		public static final int X509_TOKEN_TYPE = 0;
		public static final int USER_NAME_TOKEN_TYPE = 1;
		public static final int CLIENT_CERTIFICATE_TOKEN_TYPE = 2;
		public static final int NETWORK_CREDENTIAL_TOKEN_TYPE = 3;

	private int tokenType = 0;
    private Object[] tokenParams = null;

    public SecurityToken(int iTokenType, Object[] tokenParams) 
    {
    	tokenType = iTokenType;
        // The array is stored by reference, so the caller's later changes show through.
        this.tokenParams = tokenParams;
    }
    
    public Object[] getTokenDataParms() 
    {
        return tokenParams;
    }
    
	/**
     * Returns the type of the security token.
	 * @return  Returns the type of the security token.
	 */
    public int getTokenType()
	{
		return tokenType;
	}
}
