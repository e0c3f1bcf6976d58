package com.melsaro.ws.types;

import java.lang.reflect.Constructor;

/**
 * The last convertor tried: text into strings, booleans, characters and the other simple types
 * that build from their text (Axis's URI, NCName, Token, HexBinary, Duration and the like).
 * Returns null for anything else.
 */
public class SimpleConvert implements Convertor
{
	@Override
	public Object Convert(Class cls, Object o)
	{
		if(cls == String.class)
		{
			return o.toString();
		}
		if(cls == Boolean.class || cls == Boolean.TYPE)
		{
			return toBoolean(o);
		}
		if(cls == Character.class || cls == Character.TYPE)
		{
			String s = o.toString();
			return s.length() == 1 ? new Character(s.charAt(0)) : null;
		}
		if(o instanceof String && !cls.isPrimitive())
		{
			try
			{
				Constructor cstr = cls.getConstructor(new Class[]{String.class});
				return cstr.newInstance(new Object[]{o});
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * "true" and "1" are true, "false" and "0" false, in any case; a number is true when not 0.
	 */
	private Boolean toBoolean(Object o)
	{
		if(o instanceof Number)
		{
			return Boolean.valueOf(((Number)o).doubleValue() != 0);
		}
		String s = o.toString().trim();
		if(s.equalsIgnoreCase("true") || s.equals("1"))
		{
			return Boolean.TRUE;
		}
		if(s.equalsIgnoreCase("false") || s.equals("0"))
		{
			return Boolean.FALSE;
		}
		return null;
	}
}
