/*
 * Converts a value to a requested class through a lazily created single instance that holds an
 * ordered list of Convertor implementations. A value already assignable to the target is returned
 * unchanged. An array headed for an array type is rebuilt element by element, recursing into
 * Convert for each element. Anything else goes to the first convertor, counting from the end of
 * the list, that returns non-null. If none answers, a ClassCastException carrying the target class
 * name is thrown.
 */
package com.melsaro.ws.types;

import java.lang.reflect.Array;

public class TypeConvertor
{

	public static Object Convert(Class cls, Object o)
	{
		if(cls.isAssignableFrom(o.getClass()))
		{
			return o;
		}
		if(instance == null)
			init();
		
		if(cls.isArray() && o.getClass().isArray())
		{
			return instance.DoConvertArray(cls, o);
		}
		
		return instance.DoConvert(cls, o);
	}

	private TypeConvertor()
	{
		convertors[0] = new SimpleConvert();
		convertors[1] = new NumberConvertor();
		convertors[2] = new ByteArrayConvertor();
		convertors[3] = new DateConvertor();
		convertors[4] = new AxisConvertor();
        convertors[5] = new QTTypesConvertor();
	}
	
	/**
	 * this will convert each element to desired class
	 */
	private Object DoConvert(Class cls, Object o)
	{
		Object res = null;
		
		//Find suitable convertor
		for(int i = convertors.length-1; i > -1; --i)
		{
			if(convertors[i] != null)
			{
				res = convertors[i].Convert(cls, o);
				if(res != null)
					return res;
			}
		}
		
		throw new ClassCastException(cls.getName());
	}
	
	private Object DoConvertArray(Class cls, Object o)
	{
		if(o.getClass().isArray())
		{
			Class compClass = cls.getComponentType();
			
			if(compClass.isPrimitive())
			{
				return ConvertPrimitiveArrays(cls, o);
			}
			// the source may be an array of objects or of primitives
			int itemCount = Array.getLength(o);
			
			//create new array of type[vArr.length]
			Object oArr = Array.newInstance(compClass, itemCount);
			
			for(int i = 0; i < itemCount; ++i)
			{
				Array.set(oArr, i, Convert(compClass, Array.get(o, i)));
			}
			
			return oArr;
		}
		
		return null;
	}

	private Object ConvertPrimitiveArrays(Class cls, Object o)
	{
		// Only byte components are filled, and the source must be an Object array of Numbers:
		// Integer[]{1, 300} gives byte[]{1, 44}, while any other primitive component returns null.
		Object[] varr = (Object[])o;
	
		int itemCount = varr.length;
		Class compClass = cls.getComponentType();
		
		//create new array of type[vArr.length]
		Object oArr = Array.newInstance(compClass, itemCount);
		
		if(compClass.isAssignableFrom(Byte.TYPE))
		{
			for(int i = 0; i < itemCount; ++i)
			{
				Number num = (Number)Array.get(o, i);
				Array.setByte(oArr, i, num.byteValue());
			}
		}else
		{
			return null;
		}
		
		return oArr;
	}

	private static void init()
	{
		instance = new TypeConvertor();
	}
	
	private Convertor[] convertors = new Convertor[6];
	private static TypeConvertor instance = null;
}
