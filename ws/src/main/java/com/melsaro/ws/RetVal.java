/*
 * Bundles an integer status code, a returned object and a boolean array; each setter stores the
 * given reference as is, and each getter returns it.
 */
package com.melsaro.ws;

public class RetVal 
{
	private int hRes;
	private Object object;
	private boolean[] inoutVector;
	
	public boolean[] getInoutVector()
	{
		return inoutVector;
	}

	public void setInoutVector(boolean[] inoutVector)
	{
		this.inoutVector = inoutVector;
	}

	public Object getRetVal()
	{
		return object;
	}

	public void setRetVal(Object object)
	{
		this.object = object;
	}

	public int getHRESULT()
	{
		return hRes;
	}

	public void setHRESULT(int hRes)
	{
		this.hRes = hRes;
	}
	
}
