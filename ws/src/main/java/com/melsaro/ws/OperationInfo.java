package com.melsaro.ws;

import java.util.Vector;

/**
* This class contains data about a WS operation
*/
public class OperationInfo
{
	private String Name;
	private String Documentation;
	private String OperationID;
	/**
	 * Defaults to 0, which is EncodingUse_EN.LITERAL_EN.
	 */
	private int /*EncodingUse_EN*/ eEncodingUse;
	
	private Vector /*ParamInfo*/ parameters = new Vector();
	/**
	 * Null means the operation has no return value.
	 */
	private ParamInfo retVal;
	 

	/**
     * Get the Operation ID.
	 * @return - Operation ID
	 */
	public String getOperationID()
	{
		return OperationID;
	}

	/**
     * Set the Operation ID.
	 * @param OperationID The Operation ID to set
	 */
	public void setOperationID(String OperationID)
	{
		this.OperationID = OperationID;
	}


	/**
     * Get the operation name
	 * @return The operation name
	 */
	public String getName()
	{
		return Name;
	}

	/**
     * Set the name of the operation
	 * @param Name The name to set
	 */
	public void setName(String Name)
	{
		this.Name = Name;
	}

	/**
     * Get the documentation of the operation
	 * @return The documentation
	 */
	public String getDocumentation()
	{
		return Documentation;
	}

	/**
     * Set the documentation of the operation.
	 * @param Documentation The documentation to set.
	 */
	public void setDocumentation(String Documentation)
	{
		this.Documentation = Documentation;
	}

    /**
     * Get the operation encoding use. 
     * @return The operation encoding use. (literal or encoded)
     */
    public int /*EncodingUse_EN*/ getEncodingUse()
    {
        return eEncodingUse;
    }
    
    /**
     * Set the operation encoding use. Possible values:
     * EncodingUse_EN.LITERAL_EN,
     * EncodingUse_EN.ENCODED_EN
     * @param iEncodingUse The value of the encoding use.
     */
    public void setEncodingUse(int iEncodingUse)
    {
        this.eEncodingUse = iEncodingUse;
    }
    
    /**
     * Get the number of the parameters, excepting the return value.
	 * @return Number of the parameters
	 */
	public int getParamCount()
	{
		// The return value is held apart in retVal and is never counted.
		return parameters.size();
	}
	
	/**
	 * Get the specified parameter or null if there are no more parameters.
	 * @param iParamNum The parameter number. Starting from 0.
	 * @return The found parameter or null.
	 */
	public ParamInfo getParameter(int iParamNum)
	{
		// Indexes at or past the end give null; a negative index throws from Vector.get.
		if (iParamNum < parameters.size())
			return (ParamInfo)parameters.get(iParamNum);
		return null;
	}
	
	/**
	 * Add another parameter to the operation.
	 * @param paramInfo The parameter.
	 */
	public void addParameter(ParamInfo paramInfo)
	{
		parameters.add(paramInfo);
	}


   /**
   * Insert a parameter at a specific position within the parameters' array
   * @param indexOfParameter - the index to insert the parameter at
   * @param paramInfo - the parameter to insert
   */
   public void setParameter(int indexOfParameter, ParamInfo paramInfo)
   {
      // Inserts the parameter and shifts later ones up by one; the index must be between 0 and the
      // current count.
      parameters.add(indexOfParameter, paramInfo);
   }




	
	/**
	 * All parameters of the operation, excepting the return value.
	 * @return The parameters.
	 */
	public Vector getParameters()
	{
		// Returns the live vector, so changes made by the caller alter this operation.
		return parameters;
	}
	
	/**
	 * Set the parameters of the operation.
	 * @param params
	 */
	public void setParameters(Vector /*ParamInfo*/ params)
	{
		// Stores the given vector itself; it must not be null, since the count and lookups call it
		// directly.
		this.parameters = params;
	}
	


	/**
	 * The return value of the operation. If null the operation doesn't have return value.
	 * @return The return value parameter.
	 */
	public ParamInfo getRetVal()
	{
		return retVal;
	}
	
	/**
	 * Set the return parameter of the operation. If null then there are no return parameters.
	 * @param retVal The new retVal to set.
	 */
	public void setRetVal(ParamInfo retVal)
	{
		this.retVal = retVal;
	}
	


}
