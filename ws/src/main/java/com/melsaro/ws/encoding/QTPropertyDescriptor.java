/*
 * Read-only Axis property descriptor backed by one FieldDesc. Its name is the field's XML local
 * name, its type is the field's Java type, and values come from QTCustType.getValue. Both setters
 * do nothing, and it never reports itself as an array.
 */
package com.melsaro.ws.encoding;

import java.lang.reflect.InvocationTargetException;

import org.apache.axis.description.FieldDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;

public class QTPropertyDescriptor extends BeanPropertyDescriptor {
	private FieldDesc _desc;

	public QTPropertyDescriptor(FieldDesc desc) {
		_desc = desc;
	}

	public String getName() {
		return _desc.getXmlName().getLocalPart();
	}

	public boolean isReadable() {
		return true;
	}

	public boolean isWriteable() {
		return false;
	}

	public boolean isIndexed() {
		return _desc.isIndexed();
	}
	
	public boolean isIndexedOrArray() {
		return false;
	}

	public boolean isArray() {
		return false;
	}

	public void set(Object obj, Object newValue) throws InvocationTargetException, IllegalAccessException {
	}
	
	public void set(Object obj, int i, Object newValue)
			throws InvocationTargetException, IllegalAccessException {
	}
	
	public Class getType() {
		return _desc.getJavaType();
	}

	public Class getActualType() {
		return _desc.getJavaType();
	}

	/**
	 * Returns null for objects that are not QTCustType. A failing lookup becomes
	 * QTElementNotFound, whose message names the expected element and includes at most the first
	 * 300 characters of the object's text; a 500-character text, for example, is cut to 300 plus
	 * "...".
	 */
	public Object get(Object obj) throws InvocationTargetException, IllegalAccessException {
		if (obj instanceof QTCustType) {
			try {
				return ((QTCustType)obj).getValue(_desc);				
			} catch (Exception e) {
				String error = "\nExpected element " + _desc.getXmlName().getLocalPart() + " not found in XML element:\n";
				String objToString = obj.toString();
				if (objToString.length() > 300) {
					error += objToString.substring(0, 300) + "...";
				} else {
					error += objToString;
				}
				throw new QTElementNotFound(this, error);
			}
		}
		return null;
	}

	/**
	 * Throws IllegalAccessException with an empty message both when the lookup fails and when obj
	 * is not a QTCustType.
	 */
	public Object get(Object obj, int index) throws InvocationTargetException, IllegalAccessException {
		if (obj instanceof QTCustType) {
			try {
				return ((QTCustType)obj).getValue(_desc, index);
			} catch (Exception e) {
		    	throw new IllegalAccessException("");
			}
		}
		throw new IllegalAccessException("");
	}

	static class QTElementNotFound extends IllegalAccessException {
		private final QTPropertyDescriptor owner;
		
		public QTElementNotFound(QTPropertyDescriptor owner, String message) {
			super(message);
			this.owner = owner;
		}
		
		/**
		 * Returns just the message, without the class-name prefix that Throwable.toString adds.
		 */
		public String toString() {
			return getLocalizedMessage();
		}
	}
}
