package com.melsaro.ws.types;

/**
 * raised when date parsing fails
 */
public class DateParsingException extends Throwable
{
	/**
	 * Extends Throwable, not Exception, so catch (Exception) does not intercept it.
	 */
	public DateParsingException(String message)
	{
		super(message);
	}

}
