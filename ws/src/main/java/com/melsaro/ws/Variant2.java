/*
 * Wraps an int handle to a native variant value and moves Java values in and out of it through
 * static native calls that each take that handle. The no-argument constructor gets a fresh handle
 * from CreateVariant, while the int constructor and AttachVariant wrap an existing one. The typed
 * set overloads each write one kind of value, and set(Object) picks among them by runtime type,
 * building SafeArray2 values for arrays. toObject reads the value back by switching on the type
 * code from getVartype.
 */
package com.melsaro.ws;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

public final class Variant2
{
	/**
	 * Type codes compared against getVartype results; VT_ARRAY and VT_BYREF are flag bits combined
	 * with a base code by OR, so an array of variants is 0x2000 | 12 = 0x200C.
	 */
	public static final short VT_EMPTY = 0;
	public static final short VT_I2 = 2;
	public static final short VT_I4 = 3;
	public static final short VT_R4 = 4;
	public static final short VT_R8 = 5;
	public static final short VT_DATE = 7;
	public static final short VT_BSTR = 8;
	public static final int VT_DISPATCH = 9;
	public static final short VT_ERROR = 10;
	public static final short VT_BOOL = 11;
	public static final short VT_VARIANT = 12;
    public static final short VT_UI1 = 17;
	public static final short VT_ARRAY = (short)0x2000;
	public static final short VT_BYREF = (short)0x4000;

	// native handle of the variant
	int ptr = 0;

	// native methods
	private static native void clear0(int ptr);
	private static native void dispose0(int ptr);
	private static native int lVal0(int ptr);
	private static native short iVal0(int ptr);
	private static native int ui1Val0(int ptr);
	private static native float fltVal0(int ptr);
	private static native double dblVal0(int ptr);
	private static native boolean boolVal0(int ptr);
	private static native String bstrVal0(int ptr);
	private static native double dateIntVal0(int ptr);
	private static native int pvarVal0(int ptr);
	private static native int pdispVal0(int ptr);
	private static native int parray0(int ptr);
	private static native int pparray0(int ptr);
	private static native int CreateVariant();
	private static native void set0(int ptr, int val);
	private static native void set1(int ptr, short val);
	private static native void set2(int ptr, String val);
	private static native void set3(int ptr, float val);
	private static native void set4(int ptr, double val);
	private static native void set5(int ptr, boolean val);
	private static native void set6(int ptr, byte val);
	private static native void set7(int ptr, long val);
	private static native void set8(int ptr, double val);
	private static native void setArray0(int ptr, int val);

	private static native short getVartype(int ptr);

	private static native void i_setComplexType(int ptr, String sXml);
	private static native String i_getComplexType(int ptr);

	// factory method
	public static Variant2 AttachVariant(int ptr)
	{
		return new Variant2(ptr);
	}

	public void dispose()
	{
		// Guarded so a second dispose, or a dispose after detach, makes no native call.
		if(ptr != 0)
		{
			dispose0(ptr);
			ptr = 0;
		}
	}

	public int detach()
	{
		// Hands the handle to the caller and zeroes the field, so a later dispose on this wrapper
		// leaves that native variant alone.
		int p = ptr;
		ptr = 0;
		return p;
	}

	public Variant2(int ptr)
	{
		this.ptr = ptr;
	}

	public boolean equals(Object obj)
	{
		// Equality is by handle only, so two wrappers over one native variant are equal, and so
		// are any two wrappers whose handle is 0.
		if(obj == this) return true;
		if(!(obj instanceof Variant2)) return false;
		return ptr == ((Variant2)obj).ptr;
	}

	public int hashCode()
	{
		return ptr;
	}

	public Variant2()
	{
		ptr = CreateVariant();
	}

	public void clear()
	{
		clear0(ptr);
	}

	public int lVal()
	{
		return lVal0(ptr);
	}

	public short iVal()
	{
		return iVal0(ptr);
	}

	public int uiVal()
	{
		return ui1Val0(ptr);
	}

	public String bstrVal()
	{
		return bstrVal0(ptr);
	}

	public Calendar dateVal()
	{
		// The native call yields a double, which VariantCalendar turns into the returned Calendar;
		// set(Calendar) and set(Date) go the other way through the same class.
		double dDate = dateIntVal0(ptr);
		VariantCalendar md =  new VariantCalendar(dDate);
		return md.get();
	}

	public float fltVal()
	{
		return fltVal0(ptr);
	}

	public double dblVal()
	{
		return dblVal0(ptr);
	}

	public boolean boolVal()
	{
		return boolVal0(ptr);
	}

	public Variant2 pvarVal()
	{
		return new Variant2(pvarVal0(ptr));
	}

	public SafeArray2 parray()
	{
		// parray reads the array handle and pparray the by-reference one; toObject picks between
		// them by the VT_BYREF bit.
		return SafeArray2.AttachArray(parray0(ptr));
	}

	public SafeArray2 pparray()
	{
		return SafeArray2.AttachArray(pparray0(ptr));
	}

	public int dispVal()
	{
		return pdispVal0(ptr);
	}

	public short getVartype()
	{
		return getVartype(ptr);
	}

	public void set(int val)
	{
		set0(ptr, val);
	}

	public void set(short val)
	{
		set1(ptr, val);
	}

	public void set(String val)
	{
		// A null string leaves the variant as it was instead of reaching the native call;
		// set(Calendar), set(Date) and set(Object) treat null the same way.
		if(val != null)
		{
			set2(ptr, val);
		}
	}

	public void set(float val)
	{
		set3(ptr, val);
	}

	public void set(double val)
	{
		set4(ptr, val);
	}

	public void set(boolean val)
	{
		set5(ptr, val);
	}

	public void set(byte val)
	{
		set6(ptr, val);
	}

	public void set(long val)
	{
		set7(ptr, val);
	}

	public void set(Calendar cal)
	{
		if(cal != null)
		{
			VariantCalendar md = new VariantCalendar(cal);
			set8(ptr, md.getValue());
		}
	}
    public void set(Date date)
    {
        if(date  != null)
        {
            VariantCalendar md = new VariantCalendar(date);
            set8(ptr, md.getValue());
        }
    }

	public void set(SafeArray2 val)
	{
		setArray0(ptr, val.ptr);
	}

	public void set(WSComplexTypeHolder complexType)
	{
		setComplexType(complexType.getXml());
	}

	public void set(Object obj)
	{
		if(obj == null) return;

		// The order of checks matters: boxed types go to their matching overload, BigInteger goes
		// through longValue and BigDecimal through doubleValue, WSComplexTypeHolder goes in as XML
		// text, Object[] becomes a SafeArray2 of variants, primitive arrays are boxed first, and
		// anything else is stored as its toString text.
		if(obj instanceof String)
		{
			set((String)obj);
		}
		else if(obj instanceof SafeArray2)
		{
			set((SafeArray2)obj);
		}
		else if(obj instanceof Integer)
		{
			set(((Integer)obj).intValue());
		}
		else if(obj instanceof Short)
		{
			set(((Short)obj).shortValue());
		}
		else if(obj instanceof Byte)
		{
			set(((Byte)obj).byteValue());
		}
		else if(obj instanceof Float)
		{
			set(((Float)obj).floatValue());
		}
		else if(obj instanceof Double)
		{
			set(((Double)obj).doubleValue());
		}
		else if(obj instanceof Boolean)
		{
			set(((Boolean)obj).booleanValue());
		}
		else if(obj instanceof Long)
		{
			set(((Long)obj).longValue());
		}
		else if(obj instanceof BigInteger)
		{
			set(((BigInteger)obj).longValue());
		}
		else if(obj instanceof BigDecimal)
		{
			set(((BigDecimal)obj).doubleValue());
		}
		else if(obj instanceof Calendar)
		{
			set((Calendar)obj);
		}
		else if(obj instanceof Date)
		{
			set((Date)obj);
		}
        else if(obj instanceof WSComplexTypeHolder)
		{
            setComplexType(  ((WSComplexTypeHolder)obj).getXml() );
		}
		else if(obj instanceof Object[])
		{
			// Each element is converted recursively, so nested Object[] (including int[][])
			// becomes an array of arrays. The temporary variant is disposed once it has been
			// stored.
			Object[] objs = (Object[])obj;
			int length = objs.length;
			SafeArray2 sa = new SafeArray2(length);

			for(int i = 0; i < length; i++)
			{
				Variant2 v = new Variant2();
				v.set(objs[i]);
				sa.setElement(v, i);
				v.dispose();
			}
			set(sa);
		}
		else if(obj.getClass().getName().charAt(0) == '[')
		{
			set(getObjectArray(obj));
		}
		else
		{
			set(obj.toString());
		}
	}

	private Object[] getObjectArray(Object obj)
	{
		if(obj.getClass().getName().charAt(0) == '[')
		{
			Object[] objs = null;
			char chType = obj.getClass().getName().charAt(1);
			switch(chType)
			{
				case 'Z':
				{
					boolean[] bArr = (boolean[])obj;
					objs = new Object[bArr.length];

					for(int i=0; i<bArr.length; i++)
						objs[i] = new Boolean(bArr[i]);

					break;
				}
				case 'B':
				{
					byte[] bArr = (byte[])obj;
					objs = new Object[bArr.length];
					for(int i=0; i<bArr.length; i++)
						objs[i] = new Byte(bArr[i]);
					break;
				}
				case 'C':
				{
					char[] bArr = (char[])obj;
					objs = new Object[bArr.length];
					for(int i=0; i<bArr.length; i++)
						objs[i] = new Character(bArr[i]);
					break;
				}
				case 'S':
				{
					short[] bArr = (short[])obj;
					objs = new Object[bArr.length];
					for(int i=0; i<bArr.length; i++)
						objs[i] = new Short(bArr[i]);
					break;
				}
				case 'I':
				{
					int[] bArr = (int[])obj;
					objs = new Object[bArr.length];
					for(int i=0; i<bArr.length; i++)
						objs[i] = new Integer(bArr[i]);
					break;
				}
				case 'J':
				{
					long[] bArr = (long[])obj;
					objs = new Object[bArr.length];
					for(int i=0; i<bArr.length; i++)
						objs[i] = new Long(bArr[i]);
					break;
				}
				case 'F':
				{
					float[] bArr = (float[])obj;
					objs = new Object[bArr.length];
					for(int i=0; i<bArr.length; i++)
						objs[i] = new Float(bArr[i]);
					break;
				}
				case 'D':
				{
					double[] bArr = (double[])obj;
					objs = new Object[bArr.length];
					for(int i=0; i<bArr.length; i++)
						objs[i] = new Double(bArr[i]);
					break;
				}
			}
			return objs;
		}
		return null;
	}

	public void setComplexType(String sXml)
	{
		i_setComplexType(ptr, sXml);
	}

	public String getComplexType()
	{
		return i_getComplexType(ptr);
	}

	public String toString()
	{
		short varType = getVartype();
		switch(varType)
		{
			case VT_ARRAY | VT_VARIANT:
			{
				// A one-dimensional array prints one index per element; a two-dimensional one is
				// cast to Object[][] and walked with the second index outermost, so a 2 by 3 array
				// prints [0,0] [1,0] [0,1] [1,1] [0,2] [1,2].
				StringBuffer sb = new StringBuffer("[" + strType() + "]: \n");

				Object[] array = (Object[])toObject();

				if(parray().getDim() == 1)
				{
					for(int i=0; i<array.length; i++)
						sb.append("[" + i + "]: " + array[i].toString() + ' ');
				}
				else
				{
					Object[][] array2 = (Object[][])array;
					if(array2.length > 0)
					{
						for(int i=0; i<array2[0].length; i++)
						{
							for(int j=0; j<array2.length; j++)
							{
								sb.append("[" + j + ',' + i + "]: " + array2[j][i].toString() + ' ');
							}
						}
					}
				}
				sb.append('\n');
				return sb.toString();
			}

			default:
				return "[" + strType() + ", " + toObject().toString() + "]";
		}
	}

	public final String strType()
	{
		// Only the listed codes are named; every other code, VT_DATE and VT_UI1 among them, throws
		// a RuntimeException.
		short varType = getVartype();
		switch(varType)
		{
			case VT_EMPTY: return "VT_EMPTY";
			case VT_I2: return "VT_I2";
			case VT_I4: return "VT_I4";
			case VT_R4: return "VT_R4";
			case VT_R8: return "VT_R8";
			case VT_BSTR: return "VT_BSTR";
			case VT_BOOL: return "VT_BOOL";
			case VT_ARRAY| VT_VARIANT: return "SafeArray2";
			default: throw new RuntimeException("Unknown Variant2 type: " + varType);
		}
	}

	public Object toObject()
	{
		// Each scalar code maps to a boxed value; VT_UI1 comes back as an Integer and VT_DATE as a
		// Calendar.
		short varType = getVartype();
		switch(varType)
		{
		case VT_EMPTY:
			return null;

            case VT_I2:
                return new Short(iVal());

			case VT_I4:
				return new Integer(lVal());

			case VT_R4:
				return new Float(fltVal());

			case VT_R8:
				return new Double(dblVal());

			case VT_BSTR:
				return bstrVal();

			case VT_BOOL:
				return new Boolean(boolVal());

			case VT_UI1:
				return new Integer(uiVal());

			case VT_DATE:
				return dateVal();

			// Follows the reference and converts its target recursively, so chained by-reference
			// variants unwind until another type code is met.
			case VT_BYREF | VT_VARIANT:
			{
				Variant2 vt = pvarVal();
				return vt.toObject();
			}
			case VT_DISPATCH:
				// A dispatch value is read as XML text and wrapped in a WSComplexTypeHolder, which
				// is the reverse of set(WSComplexTypeHolder).
				return new WSComplexTypeHolder(getComplexType());

			default:
				// Any other code with the array bit set becomes a Java array through
				// SafeArray2.toArray; if VT_BYREF is also set, as in 0x4000 | 0x2000 | 3, the
				// by-reference array handle is read instead.
				if((varType & VT_ARRAY) != 0)
				{
					if((varType & VT_BYREF) != 0)
						return pparray().toArray();

					return parray().toArray();
				}
				throw new RuntimeException("Unknown Variant2 type: " + varType);
		}
	}
}
