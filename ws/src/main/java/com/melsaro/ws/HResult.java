package com.melsaro.ws;

/**
 * E_FAIL has its high bit set, so as a Java int it is negative.
 */
public abstract class HResult
{
	/// No error.
	public static final int S_OK   = 0;
	
	/// Generic: Unspecified error / incorrect usage of 'toolkit'
	public static final int E_FAIL = 0x80004005;
}
