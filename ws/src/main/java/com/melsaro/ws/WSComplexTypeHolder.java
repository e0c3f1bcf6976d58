/*
 * Holds an XML fragment as text and reads field values out of it as described by Axis field
 * descriptors. getValue parses the text into a DOM on first use and finds the field's attribute or
 * element. It resolves href references against the id attributes of the root element's children
 * and converts the text to the field's Java type through TypeConvertor. Nested complex values
 * become new holders that share this holder's type manager, take the type descriptor found for the
 * field's XML type, and point straight at their DOM element. getValue returns null until
 * setTypeDesc has been called.
 */
package com.melsaro.ws;

import com.melsaro.ws.encoding.AxisTypeManager;
import com.melsaro.ws.encoding.QTCustType;
import com.melsaro.ws.types.TypeConvertor;
import com.melsaro.ws.utils.QTXMLUtils;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import org.apache.axis.description.AttributeDesc;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.types.Notation;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSComplexTypeHolder implements QTCustType { 
	private String m_Xml;
	private TypeDesc _typeDesc;
	private QName _paramQName;
	/**
	 * Parsed form of m_Xml; _xmlElement is the element every lookup searches from, and for a
	 * nested holder it is that holder's node in the parent's document.
	 */
	private Document _xmlDoc;
	private Element _xmlElement;
	private AxisTypeManager typeManager;

	public WSComplexTypeHolder(){}

	public WSComplexTypeHolder(String sXml)
	{
		m_Xml = sXml;
	}

	public void setXml(String m_Xml)
	{
		this.m_Xml = m_Xml;
		// the new text is parsed again on the next read
		_xmlDoc = null;
		_xmlElement = null;
	}

	public String getXml()
	{
		return m_Xml;
	}

	public String toString()
	{
		return m_Xml;
	}

	public Object getValue(FieldDesc fd) throws Exception {
		return getValue(fd, 0);
	}

	public Object getValue(FieldDesc fd, int idx) throws Exception {

		// A missing type descriptor, or null or empty text, gives null without any parsing.
		if (_typeDesc == null || m_Xml == null || m_Xml.length() == 0)
			return null;

		initXmlDoc();

		QName qName = fd.getXmlName();

		if ((fd instanceof AttributeDesc) && _xmlElement != null)
		{	
			// DOM returns an empty string for a missing attribute, so an empty namespaced result
			// falls back to a lookup by local name alone.
			String sAttrValue = _xmlElement.getAttributeNS(qName.getNamespaceURI(), qName.getLocalPart());

			if (sAttrValue == null || sAttrValue.length() == 0)
				sAttrValue = _xmlElement.getAttribute(qName.getLocalPart());

			return getObjectFromString(fd, sAttrValue);
		}

		QName qNameArray = null;

		if (fd instanceof ElementDesc)
			qNameArray = ((ElementDesc) fd).getArrayType();			

		Node node = getNodeByQName(qName, idx, fd.isMinOccursZero());		

		if (node == null)
			return node;						

		// A field with an array type is read as a wrapper element whose element children are the
		// items.
		if (qNameArray != null)
			return getObjectsArray(node, fd);

		return getObjectNode(node, fd);
	}	

	private Object getObjectFromString(FieldDesc fd, String sValue) {
		Class cls = fd.getJavaType();
		Object obj = null;
		try {
			// A value that fails conversion is returned as the raw string instead.
			obj = TypeConvertor.Convert(cls, sValue);				
		} catch (Exception e) {
			obj = sValue;
		}
		return obj;
	}

	private Object getObjectsArray(Node node, FieldDesc fd) {

		NodeList nodeList = node.getChildNodes();
		int nodesCount = nodeList.getLength();
		
		ArrayList elemsArr = new ArrayList(nodesCount);
		int elemArrSize = 0;

		for (int nodeIdx = 0; nodeIdx < nodesCount; nodeIdx++) 
		{
			Node item = nodeList.item(nodeIdx);
			// Whitespace and other non-element children are skipped, and an href that matches no
			// id drops that item, so the array can be shorter than the child count.
			if (item.getNodeType() == Node.ELEMENT_NODE)
			{
				item = getRealNode(item);
				if (item != null) {
					elemsArr.add(getObjectNode((Element)item, fd));
					elemArrSize++;
				}
			}
		}	
		
		Object oArr = java.lang.reflect.Array.newInstance(fd.getJavaType(), elemArrSize);	

		for (int i=0; i<elemArrSize; i++)			
			java.lang.reflect.Array.set(oArr, i, elemsArr.get(i));		

		return oArr;
	}

	private Object getObjectNode(Node node, FieldDesc fd)
	{
		Class cls = fd.getJavaType();
		Object obj = null;

		if (WSComplexTypeHolder.class.isAssignableFrom(cls)) 
		{
			// A complex field keeps the element's serialized XML, and QName and Notation are
			// converted from the node itself; any other type, or a conversion that gave null, goes
			// through the node text.
			if (node.getNodeType() == Element.ELEMENT_NODE) 
			{
				String sXml = XMLUtils.ElementToString((Element)node);
				obj = new WSComplexTypeHolder(sXml);
			}
		} 
		else if (QName.class.isAssignableFrom(cls) || Notation.class.isAssignableFrom(cls))
		{
			obj = TypeConvertor.Convert(cls, node);
		}
			
		if (obj == null) 
		{
			String value = getNodeValue(node);
			obj = getObjectFromString(fd, value);
		}

		if (obj instanceof WSComplexTypeHolder) 
		{
			WSComplexTypeHolder complexHolder = (WSComplexTypeHolder)obj;
			complexHolder.setParamQName(fd.getXmlName());
			complexHolder.setTypeManager(typeManager);
			complexHolder.setTypeDesc( typeManager.getTypeDescForQName( fd.getXmlType()));
			// Because the element is set directly, initXmlDoc in the new holder skips parsing.
			complexHolder._xmlElement = (Element)node;
		}

		return obj;
	}

	private Node getNodeByQName(QName qName, int idx, boolean isOmittable)
	{
		// getElementsByTagNameNS matches descendants at any depth in document order; if nothing
		// matches with the namespace, the local name alone is tried.
		NodeList elemList = _xmlElement.getElementsByTagNameNS(qName.getNamespaceURI(), qName.getLocalPart());		

		if (elemList == null)
			return null;			

		int nodeCount = elemList.getLength();

		if (nodeCount == 0) 
		{
			elemList = _xmlElement.getElementsByTagName(qName.getLocalPart());
			if (elemList != null)
				nodeCount = elemList.getLength();
		}

		if (nodeCount == 0)
		{
			if (isOmittable)  
				return null;
		}

		// With no match on a required field, or with idx outside the matches, this throws with
		// idx; for example, two matches and idx 2 throws.
		if (nodeCount == 0 || idx < 0 || idx >= nodeCount) 
		{
			throw new ArrayIndexOutOfBoundsException(idx);
		}			

		Node node = elemList.item(idx);						

		return getRealNode(node);

	}

	private static String href = "href";

	private Node getRealNode(Node node) 
	{		
		if (node != null) 
		{
			if (((Element)node).hasAttribute(href)) {
				node = getRefXml(((Element)node).getAttribute(href));
			}
		}

		return node;
	}


	private String getNodeValue(Node node) 
	{
		String value = null;
		if (node.hasChildNodes())
		{
			NodeList childList = node.getChildNodes();						

			// <a>5</a> gives "5"; an element with child elements or mixed content gives its whole
			// serialized text, and an element with no children gives null.
			if (childList.getLength() == 1 && node.getFirstChild().getNodeType() == Node.TEXT_NODE) {						
				value = node.getFirstChild().getNodeValue();
			}	
			else {
				value = XMLUtils.ElementToString((Element)node);
			}
		}

		return value;
	}

	private Node getRefXml(String attribute)
	{
		Node node;

		// A leading '#' is stripped, so href "#id1" matches a direct child element of _xmlElement
		// whose id is "id1"; no match gives null.
		if (attribute.charAt(0) == '#')
			attribute = attribute.substring(1);

		NodeList topNodes = _xmlElement.getChildNodes();

		int iLen = topNodes.getLength();				

		for (int i = 0; i < iLen; i++)
		{
			node = topNodes.item(i);

			if (node.getNodeType() == Element.ELEMENT_NODE)
			{					
				Element elem = (Element)node;					
				if (elem.getAttribute("id").equals(attribute))
					return elem;					
			}
		}

		return null;
	}

	private void initXmlDoc() throws Exception
	{
		// Parses only when neither field is set, and setXml restores that state by clearing both.
		if (_xmlDoc == null && _xmlElement == null)
		{
			_xmlDoc = QTXMLUtils.getXmlDoc(m_Xml);
			_xmlElement = _xmlDoc.getDocumentElement();
		}
	}

	public void setTypeDesc(TypeDesc typeDesc)
	{
		_typeDesc = typeDesc;
	}

	public TypeDesc getTypeDesc()
	{
		return _typeDesc;
	}

	public QName getParamQName()
	{
		return _paramQName;
	}

	public void setParamQName(QName paramQName)
	{
		_paramQName = paramQName;
	}

	public void setTypeManager(AxisTypeManager typeManager)
	{
		this.typeManager = typeManager;
	}
}
