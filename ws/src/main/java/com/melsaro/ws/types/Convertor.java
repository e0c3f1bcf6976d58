package com.melsaro.ws.types;

/**
 * Returns the converted value, or null when this convertor cannot handle the target or the input.
 */
public interface Convertor
{
	/**
	 * Main method for each convertor
	 */
	Object Convert(Class cls, Object o);
}
