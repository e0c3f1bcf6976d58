package com.melsaro.ws.encoding;

import com.melsaro.ws.AxisUtils;
import com.melsaro.ws.ComplexTypeSerFactory;
import com.melsaro.ws.EmptyDeserFactory;
import com.melsaro.ws.WSComplexTypeHolder;
import com.melsaro.ws.types.TypeConvertor;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.description.AttributeDesc;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.ContainedAttribute;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SchemaUtils;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;

/**
 * Knows the XML types of one port: registers on the Call the serializers and deserializers for its
 * complex and array types, and turns the host's values into what Axis sends for a type. Complex
 * values travel as WSComplexTypeHolder, written by QTBeanSerializer through the TypeDesc built
 * here from the schema (ComplexTypeSerializer when the type declares no members) and read back as
 * XML by EmptyDeserializer. Arrays travel as Java arrays of their component class.
 */
public class AxisTypeManager {
	private SymbolTable symbolTable;
	private Call call;
	private HashSet registered = new HashSet();
	private HashMap typeDescs = new HashMap();

	public AxisTypeManager(SymbolTable symbolTable, PortType portType, BindingEntry bEntry, Call call) {
		this.symbolTable = symbolTable;
		this.call = call;
		for (Iterator it = portType.getOperations().iterator(); it.hasNext();) {
			Parameters parameters = bEntry.getParameters((Operation) it.next());
			if (parameters == null) {
				continue;
			}
			for (int i = 0; i < parameters.list.size(); i++) {
				register(((Parameter) parameters.list.get(i)).getType());
			}
			if (parameters.returnParam != null) {
				register(parameters.returnParam.getType());
			}
		}
	}

	private void register(TypeEntry type) {
		if (type == null || type.isBaseType() || type.isSimpleType() || !registered.add(type.getQName())) {
			return;
		}
		QName xmlType = type.getQName();
		QName componentType = AxisUtils.isArray(type);
		if (componentType != null) {
			register(AxisUtils.findInnerType(type, componentType));
			Class cls = getClassForType(xmlType);
			call.registerTypeMapping(cls, xmlType, new ArraySerializerFactory(cls, xmlType),
				new ArrayDeserializerFactory(componentType));
			return;
		}
		if (type.getRefType() != null) {
			register(type.getRefType());
		}
		TypeDesc typeDesc = getTypeDescForQName(xmlType);
		FieldDesc[] fields = typeDesc.getFields();
		if (fields == null || fields.length == 0) {
			call.registerTypeMapping(WSComplexTypeHolder.class, xmlType, new ComplexTypeSerFactory(), new EmptyDeserFactory());
		} else {
			call.registerTypeMapping(WSComplexTypeHolder.class, xmlType,
				new AxisBeanSerFactory(WSComplexTypeHolder.class, xmlType), new EmptyDeserFactory());
			for (int i = 0; i < fields.length; i++) {
				register(symbolTable.getType(fields[i].getXmlType()));
			}
		}
	}

	/**
	 * The host's value turned into what Axis sends for xmlType: complex-type XML text becomes a
	 * WSComplexTypeHolder, an array is converted element by element, anything else goes through
	 * TypeConvertor to the type's Java class.
	 */
	public Object convertTo(QName xmlType, Object value) {
		if (value == null) {
			return null;
		}
		TypeEntry type = symbolTable.getType(xmlType);
		QName componentType = type == null ? null : AxisUtils.isArray(type);
		if (componentType != null && value.getClass().isArray()) {
			int length = Array.getLength(value);
			Object array = Array.newInstance(getClassForType(componentType), length);
			for (int i = 0; i < length; i++) {
				Array.set(array, i, convertTo(componentType, Array.get(value, i)));
			}
			return array;
		}
		Class cls = getClassForType(xmlType);
		if (cls == WSComplexTypeHolder.class) {
			WSComplexTypeHolder holder = value instanceof WSComplexTypeHolder
				? (WSComplexTypeHolder) value : new WSComplexTypeHolder(value.toString());
			holder.setTypeDesc(getTypeDescForQName(xmlType));
			holder.setTypeManager(this);
			return holder;
		}
		return TypeConvertor.Convert(cls, value);
	}

	/**
	 * WSComplexTypeHolder for complex types, an array of the component's class for array types,
	 * and for simple types the (boxed) class Axis maps their base type to, String when it maps none.
	 */
	public Class getClassForType(QName xmlType) {
		TypeEntry type = symbolTable.getType(xmlType);
		if (type != null) {
			QName componentType = AxisUtils.isArray(type);
			if (componentType != null) {
				return Array.newInstance(getClassForType(componentType), 0).getClass();
			}
			if (!type.isBaseType() && !type.isSimpleType()) {
				return WSComplexTypeHolder.class;
			}
			if (!type.isBaseType()) {
				QName base = SchemaUtils.getSimpleTypeBase(type.getNode());
				if (base != null && !base.equals(xmlType)) {
					return getClassForType(base);
				}
			}
		}
		Class cls = call.getTypeMapping().getClassForQName(xmlType);
		if (cls == null) {
			return String.class;
		}
		return cls.isPrimitive() ? JavaUtils.getWrapperClass(cls) : cls;
	}

	/**
	 * A TypeDesc for the complex type xmlType with a field for each element and attribute it
	 * declares, those of its extension base first.
	 */
	public TypeDesc getTypeDescForQName(QName xmlType) {
		TypeDesc typeDesc = (TypeDesc) typeDescs.get(xmlType);
		if (typeDesc != null) {
			return typeDesc;
		}
		typeDesc = new TypeDesc(WSComplexTypeHolder.class, false);
		typeDesc.setXmlType(xmlType);
		typeDescs.put(xmlType, typeDesc);
		addFields(typeDesc, symbolTable.getType(xmlType));
		return typeDesc;
	}

	private void addFields(TypeDesc typeDesc, TypeEntry type) {
		if (type == null) {
			return;
		}
		addFields(typeDesc, SchemaUtils.getComplexElementExtensionBase(type.getNode(), symbolTable));
		Vector elements = type.getContainedElements();
		for (int i = 0; elements != null && i < elements.size(); i++) {
			ElementDecl decl = (ElementDecl) elements.get(i);
			if (decl.getAnyElement() || decl.getType() == null) {
				continue;
			}
			ElementDesc field = new ElementDesc();
			setField(field, decl.getQName(), decl.getType());
			field.setMinOccursIs0(decl.getMinOccursIs0());
			field.setNillable(decl.getNillable());
			field.setMaxOccursUnbounded(decl.getMaxOccursIsUnbounded());
			QName componentType = AxisUtils.isArray(decl.getType());
			if (componentType != null && !decl.getMaxOccursIsUnbounded()) {
				field.setArrayType(componentType);
				field.setJavaType(getClassForType(componentType));
			}
			typeDesc.addFieldDesc(field);
		}
		Vector attributes = type.getContainedAttributes();
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			ContainedAttribute attr = (ContainedAttribute) attributes.get(i);
			AttributeDesc field = new AttributeDesc();
			setField(field, attr.getQName(), attr.getType());
			field.setMinOccursIs0(attr.getOptional());
			typeDesc.addFieldDesc(field);
		}
	}

	private void setField(FieldDesc field, QName declName, TypeEntry type) {
		QName xmlName = AxisUtils.declaredName(declName);
		field.setFieldName(xmlName.getLocalPart());
		field.setXmlName(xmlName);
		// a repeated element's entry is the collection; its items have the referred type
		TypeEntry itemType = type.getDimensions().length() > 0 && type.getRefType() != null
			&& type.getComponentType() == null ? type.getRefType() : type;
		field.setXmlType(itemType.getQName());
		field.setJavaType(getClassForType(itemType.getQName()));
	}
}
