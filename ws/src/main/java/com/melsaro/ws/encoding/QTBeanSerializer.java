/*
 * Axis bean serializer for QTCustType values. Each serialize call takes the TypeDesc from the
 * value itself, builds one QTPropertyDescriptor per field, sets the XML type to write and then
 * lets BeanSerializer write the element from those descriptors.
 */
package com.melsaro.ws.encoding;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.xml.sax.Attributes;

public class QTBeanSerializer extends BeanSerializer {

	public QTBeanSerializer(Class javaType, QName xmlType){
		super (javaType, xmlType);
	}
	
	public QTBeanSerializer(
	        Class javaType, 
	        QName xmlType, 
	        TypeDesc typeDesc) { 
		super (javaType, xmlType, typeDesc);
	}
	    
	    public QTBeanSerializer(
	        Class javaType, 
	        QName xmlType, 
	        TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDescriptor) { 
		super (javaType, xmlType, typeDesc, propertyDescriptor);
	}
	    
	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
			throws IOException {
		// The value must implement QTCustType, or the cast throws ClassCastException. The typeDesc
		// and propertyDescriptor fields are overwritten on each call before super.serialize reads
		// them.
		typeDesc = ((QTCustType)value).getTypeDesc();
		QTPropertyDescriptor[] pd = new QTPropertyDescriptor[typeDesc.getFields().length];
		for (int i = 0; i < typeDesc.getFields().length; i++){
			pd[i] = new QTPropertyDescriptor(typeDesc.getFields()[i]);
		}
		propertyDescriptor = pd;
		// Makes the written element carry the value's own XML type instead of the one this
		// serializer was built with.
		context.setWriteXMLType(typeDesc.getXmlType());
		super.serialize(name, attributes, value, context);
	}
}
