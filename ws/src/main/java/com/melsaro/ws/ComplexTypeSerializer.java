/*
 * Writes a value into the SOAP stream as literal XML parsed from its toString text, and
 * ComplexTypeSerFactory returns a new instance for each request. For a WSComplexTypeHolder whose
 * parameter QName differs from the root element, the root is rebuilt under that name with the
 * original children. Attributes passed by Axis are then added to the root. If anything fails, the
 * unparsed text is written as it is.
 */
package com.melsaro.ws;

import com.melsaro.ws.utils.QTXMLUtils;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

public class ComplexTypeSerializer implements Serializer{
		

	public void serialize(QName qName, Attributes attributes,
		                  Object obj, SerializationContext serializationContext)throws IOException {
		
		String sXml;
		Element rootElem;
		Document doc;
		try {
		 // The value's string form must be an XML document for the renaming and attribute steps to
		 // run.
		 sXml = obj.toString();		    
		 doc = QTXMLUtils.getXmlDoc(sXml);	
		 rootElem = doc.getDocumentElement();
		
		if(obj instanceof WSComplexTypeHolder) { 
			QName paramQName = ((WSComplexTypeHolder)obj).getParamQName();		
			if (paramQName != null && paramQName.getNamespaceURI() != null && paramQName.getLocalPart() != null ) {
				// rename the root element to the parameter name when they differ
				// a root element without a namespace matches the empty namespace
				String rootNamespace = rootElem.getNamespaceURI() == null ? "" : rootElem.getNamespaceURI();
				// getNodeName includes any prefix, so a root "p:Order" does not match local part
				// "Order" and is rebuilt.
				if( !(rootNamespace.equals(paramQName.getNamespaceURI()) 
						&& rootElem.getNodeName().equals(paramQName.getLocalPart()) ) ) {
					// For root <Item xmlns="urn:a"> and parameter {urn:b}Order, the result is
					// <Order xmlns="urn:b"> holding Item's deep-copied children. Item's own
					// attributes are not copied.
					Document doc2 = org.apache.axis.utils.XMLUtils.newDocument();
					Element rootElem2 = doc2.createElementNS(paramQName.getNamespaceURI(), paramQName.getLocalPart() );
					doc2.appendChild(rootElem2);
					NodeList nList = rootElem.getChildNodes();
					for ( int i = 0; i < nList.getLength(); i ++ ) {
						Node elem  = doc2.importNode(nList.item(i), true);
						rootElem2.appendChild(elem);
					}
					rootElem = rootElem2;				
				}
			}
		}
		// append attributes values
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i ++) {
				addAttribute(rootElem, attributes.getURI(i), attributes.getQName(i), attributes.getValue(i));
			}
		}
		
		serializationContext.writeString(org.apache.axis.utils.XMLUtils.ElementToString(rootElem));
		
		} catch (Exception ex) {
			
			// Any parse or DOM error falls back to writing the original string unchanged.
			serializationContext.writeString(obj.toString());
		}
	}

	public Element writeSchema(Class cls, Types types) throws Exception {
		
		// Returns null, so no schema is produced for these types.
		return null;
	}



	public String getMechanismType() {
		return ("Axis SAX Mechanism");
	}


	private void addAttribute(Element elem, String sURI, String qName, String value) {
		if ( elem == null) {
			return;
		}
		
		// DOM getAttribute returns an empty string when the attribute is absent, so an attribute
		// that is present but empty is also overwritten.
		String sAttr = elem.getAttribute(qName);
		
		// append if attribute is not associated with the element
		
		if (sAttr == null || sAttr.length() == 0) {
			
			// attributes with the 'soapenv' prefix are set without a namespace
			
			int iPos = qName.indexOf(':');
			String prefix; 
						
			if (iPos > -1) {
				
				prefix = qName.substring(0, iPos);
				
				// A "soapenv" attribute is set by its qualified name with no namespace, and sURI
				// is ignored.
				if (prefix.equals("soapenv")) {
					elem.setAttribute(qName, value);
					return;
				}
			}
			elem.setAttributeNS(sURI, qName, value);						
		}			
	}
}
