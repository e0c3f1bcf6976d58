/*
 * QTCustType over an Object array. Both getValue forms ignore the FieldDesc and return the whole
 * array or one element. The TypeDesc is only stored for setTypeDesc and getTypeDesc.
 */
package com.melsaro.ws.encoding;

import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;

public class WSArrayOfType implements QTCustType {
	private TypeDesc _typeDesc;
	private AxisTypeManager _typeManager;
	private Object[] _oArr;

	public WSArrayOfType(Object[] oArr) {
		_oArr = oArr; 
	}

	public TypeDesc getTypeDesc() {
		return _typeDesc;
	}

	public void setTypeDesc(TypeDesc td) {
		_typeDesc = td;
	}

	public void setTypeManager(AxisTypeManager manager) {
		_typeManager = manager;
	}

	public Object getValue(FieldDesc fd) throws Exception {
		return _oArr;
	}

	/**
	 * An idx outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public Object getValue(FieldDesc fd, int idx) throws Exception {
		return _oArr[idx];
	}
}
