package com.melsaro.ws.types;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

import org.apache.axis.utils.JavaUtils;

/**
 * Converts text and numbers into the number types Axis uses: the wrappers and their primitives,
 * BigInteger, BigDecimal and Axis's unsigned and ranged integer types. A number going into an
 * integral type loses its fraction, so 3.7 becomes 3. Returns null for other targets and for text
 * that is no number of the target type.
 */
public class NumberConvertor implements Convertor
{
	@Override
	public Object Convert(Class cls, Object o)
	{
		if(cls.isPrimitive())
		{
			cls = JavaUtils.getWrapperClass(cls);
		}
		if(cls == null || !Number.class.isAssignableFrom(cls) || Modifier.isAbstract(cls.getModifiers()))
		{
			return null;
		}
		String text;
		if(o instanceof Number)
		{
			text = o.toString();
			if(!isFloating(cls))
			{
				text = new BigDecimal(text).toBigInteger().toString();
			}
		}
		else if(o instanceof String)
		{
			text = ((String)o).trim();
		}
		else
		{
			return null;
		}
		try
		{
			// the wrappers parse through valueOf, the others through their String constructor
			try
			{
				Method valueOf = cls.getMethod("valueOf", new Class[]{String.class});
				if(Modifier.isStatic(valueOf.getModifiers()) && cls.isAssignableFrom(valueOf.getReturnType()))
				{
					return valueOf.invoke(null, new Object[]{text});
				}
			}
			catch(NoSuchMethodException e)
			{
			}
			Constructor cstr = cls.getConstructor(new Class[]{String.class});
			return cstr.newInstance(new Object[]{text});
		}
		catch(Exception e)
		{
			return null;
		}
	}

	private static boolean isFloating(Class cls)
	{
		return cls == Float.class || cls == Double.class || cls == BigDecimal.class;
	}
}
