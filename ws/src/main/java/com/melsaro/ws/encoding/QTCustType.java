/*
 * Contract for values whose fields are read by FieldDesc rather than by bean getters, each value
 * carrying its own TypeDesc.
 */
package com.melsaro.ws.encoding;

import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;

public interface QTCustType {
	TypeDesc getTypeDesc();
	void setTypeDesc(TypeDesc td);
	void setTypeManager(AxisTypeManager manager);
	Object getValue(FieldDesc fd) throws Exception;
	Object getValue(FieldDesc fd, int idx) throws Exception; 
}
