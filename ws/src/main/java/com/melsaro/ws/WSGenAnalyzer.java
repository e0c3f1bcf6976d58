/*
 * Answers queries about a web service's operations (names, documentation, encoding use, and each
 * parameter's name, type, direction, complex type and enum data) from a map keyed by operation ID.
 * The subclass fills the map in populateOperationsInfo, and in this class only GetOperationsIDs
 * triggers that fill, so the other getters see an empty map and return their defaults until it has
 * been called. Every per-operation getter goes through GetOperationInfo and GetParameter, and each
 * returns 0, -1 or null when the operation or parameter is absent.
 */
package com.melsaro.ws;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class WSGenAnalyzer {
	protected String m_ServiceName;
	protected String m_PortName;
	
	protected String m_LastException;
	
	protected String m_WSDLURL;
	
	/**
	 * Keys are operation ID strings and values are cast to OperationInfo on lookup.
	 */
	protected HashMap m_OperationsMap;
	
	protected AnalyzeData m_AnalyzeData;
	
	public WSGenAnalyzer() {
		m_OperationsMap = new HashMap();
	}
	
	/**
	 * Returns 0 on success, or HResult.E_FAIL after printing the stack trace for any Exception or
	 * UnsatisfiedLinkError. System.loadLibrary maps the name to the platform's library file name.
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
	
	int SetWSDLUrl(String val)
	{
		m_WSDLURL = val;
		return 0;
	}
	
	int SetServiceName(String val)
	{
		m_ServiceName = val;
		return 0;
	}
	
	int SetPortName(String val)
	{
		m_PortName = val;
		return 0;
	}


	public abstract Vector GetServiceNames();
	
	public abstract Vector GetPortNames(String serviceName);
	
	public abstract Vector GetTypesSchemas();
	
	protected abstract void populateOperationsInfo();
	
	/**
	 * Re-runs populateOperationsInfo on every call, then copies the keys into a new Vector, so the
	 * ID order follows HashMap iteration rather than insertion.
	 */
	public Vector GetOperationsIDs() {
		
		populateOperationsInfo();
		
		Vector arrOpIds = new Vector(m_OperationsMap.size());
		
		if ( m_OperationsMap.isEmpty() ) 
			return arrOpIds;
		
		Collection opIDsCollection = m_OperationsMap.keySet();
		
		arrOpIds.clear();
		arrOpIds.addAll(opIDsCollection);
		
		return arrOpIds;	
	}

	/**
	 * Passing -1 makes GetParameter select the return value, and 0 comes back when the operation
	 * is unknown or has no return value.
	 */
	public int GetRetValType(String OperationID) {
		
		ParamInfo retVal = GetParameter(OperationID, -1);
		
		if (retVal != null)
			return retVal.getType();
		else {
			return 0;
		}
	}

	public int GetParametersCount(String bsOperationID) {
		
		OperationInfo opInfo = GetOperationInfo(bsOperationID);
		return opInfo == null ? 0 : opInfo.getParamCount();
	}

	public int GetParameterType(String bsOperationID, int lParamNum) {
		
		ParamInfo retVal = GetParameter(bsOperationID, lParamNum);
		
		if (retVal != null)
			return retVal.getType();
		else {
			return 0;
		}
	}

	public String GetParameterName(String bsOperationID, int lParamNum) {
		
		ParamInfo param = GetParameter(bsOperationID, lParamNum);
		
		if (param != null)
			return param.getName();
		else {
			return null;
		}
	}

	/**
	 * Unlike the other getters, a missing operation or parameter gives -1 here instead of 0 or
	 * null.
	 */
	public int GetParameterDirection(String bsOperationID, int lParamNum) {
		
		ParamInfo param = GetParameter(bsOperationID, lParamNum);
		
		if (param != null)
			return param.getDirection();
		else {
			return -1;
		}
	}

	/**
	 * Joins namespace and type name with '>'; for example, namespace "urn:q" and type "Quote" give
	 * "urn:q>Quote".
	 */
	public String GetComplexTypeData(String bsOperationID, int lParamNum) {
		
		ParamInfo param = GetParameter(bsOperationID, lParamNum);
		
		if ( param != null)
			return param.getNamespace() +">"+param.getTypeName();
		else {
			return null;
		}
	}

	public Vector GetEnumData(String bsOperationID, int lParamNum) {
		
		ParamInfo param = GetParameter(bsOperationID, lParamNum);
		
		if (param == null)
			return null;
		
		return param.getEnumValues();
	}

	public String GetEnumTypeName(String bsOperationID, int lParamNum) {
		
		ParamInfo param = GetParameter(bsOperationID, lParamNum);
		
		if (param == null)
			return null;
		
		return param.getEnumTypeName();
	}

	public String GetOperationName(String bsOperationID) {
		
		OperationInfo opInfo = GetOperationInfo(bsOperationID);
		if ( opInfo != null){
			return opInfo.getName();
		} else {
			return null;
		}
	}

	public String GetOperationDocumentation(String bsOperationID) {
		OperationInfo opInfo = GetOperationInfo(bsOperationID);
		if ( opInfo != null){
			return opInfo.getDocumentation();
		} else {
			return null;
		}
	}

	public int GetOperationEncodingUse(String bsOperationID) {
		
		
		OperationInfo opInfo = GetOperationInfo(bsOperationID);
		if (opInfo != null){
			return opInfo.getEncodingUse();
		} else {
			return 0;
		}
	}

	public String getLastException() {
		return m_LastException;
	}

	/**
	 * Each call wraps the int handle in a new AnalyzeData, replacing any earlier one.
	 */
	public int SetAnalyzeDataPtr(int iAnalyzeData) {

		m_AnalyzeData = new AnalyzeData(iAnalyzeData);
		return 0;
	}

	/**
	 * The empty check gives the same null that get would return for an absent key.
	 */
	protected OperationInfo GetOperationInfo(String OperationID) {
		if (m_OperationsMap .isEmpty() ) {
			return null;
		} else {
			return (OperationInfo)m_OperationsMap.get(OperationID);
		}
	}
	
	
	
	/**
	 * Any negative lParamNum selects the return value. Other indexes go unchecked to
	 * OperationInfo.getParameter.
	 */
	protected ParamInfo GetParameter(String bsOperationID, int lParamNum) {
		
		OperationInfo opInfo = GetOperationInfo(bsOperationID);
		if ( opInfo != null) {
			if (lParamNum < 0)
				return opInfo.getRetVal();
			else
				return opInfo.getParameter(lParamNum);
		} else {
			return null;
		}
	}

	/**
	 * Returns "" for a null or childless node. CDATA sections, comments and the text inside nested
	 * elements are not TEXT_NODE children, so they are left out.
	 */
	protected String ExtractDocumentation(Node elem) {
		
		
		if (elem == null)
			return "";
		
		StringBuffer sRet = new StringBuffer("");
		
		if (elem.hasChildNodes()) {
			NodeList nodeList = elem.getChildNodes();
			int count = nodeList.getLength();
			// only the direct text children make up the documentation
			for (int i=0; i< count; i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.TEXT_NODE)
					sRet.append(node.getNodeValue());
			}
		}
		return sRet.toString();
	}
	
}
