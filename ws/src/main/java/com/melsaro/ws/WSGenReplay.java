package com.melsaro.ws;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base class for replaying web service operations.
 * Subclasses send requests to the server and give back
 * the server responses.
 */

public abstract class WSGenReplay
{	
	//Protected members	
	//Service URL
	protected String m_ServiceURL;
	
	//Current service WSDL 
	protected String m_WSDLURL;
		
	//Protected members
	//Current service port name
	protected String m_PortName;
	
	//Current service name
	protected String m_ServiceName;
		
	//Collection of supported operations
	protected Map m_MapOperations = new TreeMap();
			
	//Replay data object used by generic layer for 
	//adding events, errors and warnings.
	protected ReplayData m_ReplayData;
	
	//Local members
	//Last error for exception properties
	private String m_LastError;
	
	protected void setLastError(String sLastError)
	{
		m_LastError = sLastError;
	}
	
	/**
	 * Clearing to "" lets the catch in InvokeOperation record the next error again.
	 */
	protected void clearLastError()
	{
		m_LastError = "";
	}
	
	public WSGenReplay()
	{
		m_ServiceURL = null;
	}
	
	/**
	 * Tries do load native library
	 * @param sPath Name of the native library
	 * @return 0 on successful loading of library,
	 *             HResult.E_FAIL on failure
	 */
	public final int LoadNative(String sPath)
	{
		try
		{
			System.loadLibrary(sPath);
		}
		
		catch(Exception | UnsatisfiedLinkError ex)
		{
			ex.printStackTrace();
			return HResult.E_FAIL;
		}
		
		return 0;
	}	
	
	/**
	 * Sets current service WSDL file name
	 * @param val WSDL file name
	 * @return 0
	 */
	public int SetWSDLUrl(String val)
	{
		m_WSDLURL = val;
		return 0;
	}
	
	/**
	 * Sets current service name
	 * @param val service name
	 * @return 0
	 */
	public int SetServiceName(String val)
	{
		m_ServiceName = val;
		return 0;
	}
	
	/**
	 * Sets current service port name
	 * @param val port name
	 * @return 0
	 */
	public int SetPortName(String val)
	{
		m_PortName = val;
		return 0;
	}
	
	/**
	 * Sets service URL
	 * 
	 * @param sURL service URL
	 * @return 0
	 */
	public int SetServiceURL(String sURL)
	{
		m_ServiceURL = sURL;
		return 0;
	}
	
	abstract public int SendRequest(String bsMethod, String bsOperationID, 
		String bsRequest) throws Exception;

	/**
	 * Implementations must return a RetVal, because the wrapper below casts the result.
	 */
	abstract public Object InvokeOperation (String bsMethod, String bsOperationID, Object [] params) throws Exception;

	/**
	 * Invoked by the generic side of the wrapper. Calls implementation defined methods
	 * to do the replay and to process error conditions.
	 * 
	 * @param bsMethod operation method
	 * @param bsOperationID operation ID
	 * @param psaParameters Safearray containing parameters for operation
	 * @param psaIsOutArg receives, per parameter and for the return value, whether it is
	 * an out value and whether it is a complex type
	 * @param vRetVal  points to the Variant used to hold operation return
	 * value, or 0
	 * @return 0 on success, negative on failure
	 */
	final public int InvokeOperation(String bsMethod, String bsOperationID, int psaParameters, int psaIsOutArg,
			int vRetVal)
	{				
		// bCachedClassLoader is set only when this call installs a loader, so finally restores the
		// previous null only in that case.
		ClassLoader oCachedLoader = null;
		boolean bCachedClassLoader = false;
		try {
            // make sure the current thread has a context class loader
            oCachedLoader = Thread.currentThread().getContextClassLoader();
            if ( oCachedLoader == null ) {
                bCachedClassLoader = true;
                Thread.currentThread().setContextClassLoader(WSGenReplay.class.getClassLoader());
            }
           
            Variant2 vtParams = new Variant2(psaParameters);
            			
			SafeArray2 jSaParams = vtParams.parray();					
			
			Object[] params = jSaParams.toArray();
			
			// A result that is not a RetVal raises ClassCastException, which is caught below and
			// reported as failure.
			RetVal retVal = (RetVal)this.InvokeOperation(bsMethod, bsOperationID, params);								
			
			
			// Out values and flags are written back only when HRESULT is 0. Any other HRESULT is
			// returned unchanged.
			if(retVal.getHRESULT() == 0)
			{
				boolean[] bIsOutArgs = retVal.getInoutVector();
				
				Variant2 vtIsInout = new Variant2(psaIsOutArg);
				SafeArray2 saIsInOut = vtIsInout.parray();				
				
				// Each row holds {isOut, isComplex}: one row per parameter plus a last row for the
				// return value. For example, 3 parameters give a 4x2 array.
				boolean[][] bIsOutWithComplex  = new boolean[bIsOutArgs.length + 1][2]; 
							
				for(int i = 0; i < bIsOutArgs.length; i++) {
					
					
					bIsOutWithComplex[i][0] = bIsOutArgs[i];
					// Indexing params here relies on getInoutVector being no longer than params.
					bIsOutWithComplex[i][1] = bIsOutArgs[i] && (params[i] instanceof WSComplexTypeHolder);
					
					// Complex out values go back to the caller as their toString text.
					if (bIsOutWithComplex[i][1])
						params[i] =  params[i].toString();
				}
				
				//set params
				for(int i = 0; i < bIsOutArgs.length; i++) {
					// Only out parameters are written into the caller's safe array; in-only
					// elements are left as they were.
					if (bIsOutArgs[i]) {
						Variant2 vtParam = new Variant2();
						vtParam.set(params[i]);
						jSaParams.setElement(vtParam, i);					
					}
				}
														
				// set return value
				bIsOutWithComplex[bIsOutArgs.length][0] = false;
				if (vRetVal != 0 && retVal.getRetVal()!=null)
				{
					bIsOutWithComplex[bIsOutArgs.length][0] = true;
					
					Variant2 retValVariant = new Variant2(vRetVal);
				
					Object oRetVal = retVal.getRetVal();
					
					if (oRetVal instanceof WSComplexTypeHolder) {
						bIsOutWithComplex[bIsOutArgs.length][1] = true;
						retValVariant.set(oRetVal.toString());
					} else {
						bIsOutWithComplex[bIsOutArgs.length][1] = false;
						retValVariant.set(retVal.getRetVal());
					}					
				}
				
				// All flags are copied into the psaIsOutArg safe array in one step.
				saIsInOut.copyBoolArray2(bIsOutWithComplex);
			}
			
			return retVal.getHRESULT();
	        } catch (Throwable t) {
        	    // keep the first error description
            	    if (m_LastError==null || m_LastError.length()==0) {
            		// If getMessage is null or empty, toString is used instead, so the description
            		// is never left empty by an exception such as NullPointerException.
            		m_LastError =  t.getMessage();
            		if (m_LastError == null || m_LastError.length()==0) {
            			m_LastError =  t.toString();
            		}
            	}    	               	
        	
        	    // Same failure code as LoadNative.
        	    return HResult.E_FAIL;
        } finally {
        	        if (bCachedClassLoader) {
                    Thread.currentThread().setContextClassLoader(oCachedLoader);
                    }
        }
	}
	
	/**
	 * Call to generate proxy for given WSDL, Service, port name - 
	 * all set via properties.
	 * @return true
	 */
	public boolean GenerateProxy()
	{
		return true;
	}

	/**
	 * Sets Java object for passing data to generic layer
	 * @param iReplayData object used by generic layer for 
	 * adding events, errors and warnings.
	 * @return 0
	 */
	
	public int SetReplayDataObject(ReplayData iReplayData)
	{
		m_ReplayData = iReplayData;
		return 0;
	}

	/**
	 * Sets data pointer for passing data to generic layer
	 * @param pReplayData Replay Data pointer
	 * @return 0
	 */
	public final int SetReplayDataPtr(int pReplayData)
	{
		m_ReplayData = new ReplayData(pReplayData);
		return 0;
	}

	
	/**
	 * Returns last error
	 * @return Last error
	 */
	public String GetErrorDescription()
	{
		return m_LastError;
	}
	
	/**
	 * Disconnect any possibly established connection to target server
	 * @return 0
	 */
	public int Disconnect()
	{
		return 0;
	}
	
	/**
	 * Aborts any pending operation
	 * @return true
	 */
	public boolean Abort()
	{
		return true;
	}
	
	/**
	 * Fills map with operations that are supported for 
	 * current service port
	 */
	protected void FillOperationsMap()
	{		
	}
	
	/**
	 * Checks whether the operation is in the supported operations map
	 * @param bsMethod Operation name
	 * @param bsOperationID Operation ID
	 * @return true if the operation is supported
	 */
	public boolean IsOperationSupported(String bsMethod, String bsOperationID)
	{
		// Prints the ID immediately followed by the method, with no separator.
		System.out.println(bsOperationID + bsMethod);
		
		// The TreeMap looks keys up with compareTo, so map keys must be OperationEntry objects. A
		// null ID or name throws NullPointerException.
		OperationEntry opE = new OperationEntry(bsOperationID, bsMethod);
		
		if (m_MapOperations.containsKey(opE))
		{
			return true;
		}
		return false;
	}	

	/**
	 * Ordered by operation ID, then by name. hashCode is not overridden, so this class works only
	 * as a key in sorted collections like the TreeMap here.
	 */
	protected class OperationEntry implements Comparable
	{
		private String m_OperationID;
		private String m_OperationName;
		
		public OperationEntry(String OperationID, String OperationName)
		{
			m_OperationID = OperationID;
			m_OperationName = OperationName;			
		}
		
		public int compareTo(Object o)
		{
			int idComp = m_OperationID.compareTo(((OperationEntry)o).m_OperationID);
			if ( idComp != 0)
				return idComp;
			else 
				return m_OperationName.compareTo(((OperationEntry)o).m_OperationName);
		}
		
		public boolean equals(Object obj)
		{	
		    // An argument that is not an OperationEntry throws ClassCastException instead of
		    // returning false.
		    return this.compareTo(obj) == 0;				    
		}
		
		public String getOperationID()
		{
			return m_OperationID;
		}
		
		public String getOperationName()
		{
			return m_OperationName;
		}
	}
}
