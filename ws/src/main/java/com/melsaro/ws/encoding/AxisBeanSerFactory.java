/*
 * Axis bean serializer factory that replaces any BeanSerializer the parent would hand out with a
 * QTBeanSerializer built from the same types and descriptors, and passes other serializers through
 * unchanged.
 */
package com.melsaro.ws.encoding;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

public class AxisBeanSerFactory extends BeanSerializerFactory {

public AxisBeanSerFactory(Class javaType, QName xmlType){
	super (javaType, xmlType);
}

protected Serializer getGeneralPurpose(String mechanismType) {
	Serializer ser = super.getGeneralPurpose(mechanismType);
	if (!(ser instanceof BeanSerializer)) {
		return ser;
	} else {
		return new QTBeanSerializer(javaType, xmlType, typeDesc, propertyDescriptor);
    }	
}

}
