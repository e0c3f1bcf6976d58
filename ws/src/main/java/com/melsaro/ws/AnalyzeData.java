package com.melsaro.ws;

// This class wraps the native AnalyzerData C++ class. An object of this class
// gets passed from the C++ to this Java Analyzer implementation allowing the later to 
// access the information set by the C++ WSGEN Analyzer.
public class AnalyzeData {
	private int m_iDispData;
	
	public AnalyzeData(int iDispData)
	{
		m_iDispData = iDispData;
	}
	

	public SecurityToken[] GetNetworkSecurityTokens()
	{
		SecurityToken[] tokens = null;
		
		if (m_iDispData != 0)
		{
			if (GetAnalyzerIsProtected(m_iDispData))
			{
				Object[] params = new Object[2];
				
				params[0] = GetAnalyzerUsername(m_iDispData);
				params[1] = GetAnalyzerPassword(m_iDispData);
				
				if (params[0] == null || ((String)params[0]).length() == 0)
				{
					return null;
				}
				
				SecurityToken token = new SecurityToken(SecurityToken.NETWORK_CREDENTIAL_TOKEN_TYPE, params);
				tokens = new SecurityToken[1];
				tokens[0] = token;
			}
		}
		
		return tokens;
	}
	
	private native static String GetAnalyzerUsername(int iAnalyzerData);
	private native static String GetAnalyzerPassword(int iAnalyzerData);
	private native static boolean GetAnalyzerIsProtected(int iAnalyzerData);
}
