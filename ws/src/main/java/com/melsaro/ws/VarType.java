package com.melsaro.ws;

import java.util.HashMap;

/**
 * Maps XSD built-in types to the VARTYPE that the replay hands their values back in (see
 * AxisReplay.AxisTypeToJavaType and Variant2.set): 64-bit and unsigned integers come back as Long
 * and are kept as VT_R8, decimals come back as Double, dates as Calendar, and the types that come
 * back as Axis objects are passed as their text.
 */
public class VarType {
	private static final HashMap TYPES = new HashMap();

	static {
		put(Variant2.VT_I2, new String[] {"short", "byte"});
		put(Variant2.VT_I4, new String[] {"int"});
		put(Variant2.VT_R4, new String[] {"float"});
		put(Variant2.VT_R8, new String[] {"double", "decimal", "long", "integer", "nonNegativeInteger",
			"nonPositiveInteger", "negativeInteger", "positiveInteger", "unsignedLong",
			"unsignedInt", "unsignedShort", "unsignedByte"});
		put(Variant2.VT_DATE, new String[] {"dateTime", "date"});
		put(Variant2.VT_BOOL, new String[] {"boolean"});
		put(Variant2.VT_DISPATCH, new String[] {"QName"});
		put(Variant2.VT_VARIANT, new String[] {"anyType", "anySimpleType"});
		put(Variant2.VT_ARRAY | Variant2.VT_UI1, new String[] {"base64Binary", "hexBinary"});
	}

	private static void put(int vt, String[] names) {
		for (int i = 0; i < names.length; i++) {
			TYPES.put(names[i], new Integer(vt));
		}
	}

	/**
	 * Every other type (string and its derivations, time, durations, the g* types) is VT_BSTR.
	 */
	public static int fromString(String xsdLocalName) {
		Integer vt = (Integer) TYPES.get(xsdLocalName);
		return vt == null ? Variant2.VT_BSTR : vt.intValue();
	}
}
