/*
 * Converts values into the Apache Axis schema types Time, Day, Month, Year and Notation, and into
 * QName, as one of the convertors TypeConvertor consults. Convert picks a helper from the target
 * class. Each helper then checks the runtime type of the source: a Calendar for Time, a Number for
 * the day, month and year types, and a String or DOM Element for QName and Notation. Any pairing
 * the helpers do not handle yields null rather than an exception, which leaves the caller free to
 * try another convertor.
 */
package com.melsaro.ws.types;

import com.melsaro.ws.utils.QTXMLUtils;

import java.lang.reflect.Constructor;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.types.Day;
import org.apache.axis.types.Month;
import org.apache.axis.types.NCName;
import org.apache.axis.types.Notation;
import org.apache.axis.types.Time;
import org.apache.axis.types.URI;
import org.apache.axis.types.Year;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AxisConvertor implements Convertor
{

	@Override
	public Object Convert(Class cls, Object o)
	{
		// Time is tested first, then Day, Month and Year, then QName, then Notation.
		if(Time.class.isAssignableFrom(cls))
		{
			return getTime(o);
		}
		else if(Day.class.isAssignableFrom(cls) 
				|| Month.class.isAssignableFrom(cls)
				|| Year.class.isAssignableFrom(cls))
		{
			return getDayMonth(cls, o);
		}
		else if(QName.class.isAssignableFrom(cls))
		{
			return getQName(o);
		}
		else if(Notation.class.isAssignableFrom(cls))
		{
			return getNotation(o);
		}
		
		return null;
	}

	private Notation getNotation(Object o)
	{
		if(o instanceof String)
		{
			Notation n = new Notation();
			// A plain string becomes only the notation name, and the public and system URIs stay
			// unset.
			n.setName(new NCName((String)o));
			
			return n;
		}
		else if(o instanceof Element)
		{
			Element elem = (Element)o;
			NamedNodeMap attrs = elem.getAttributes();
			NCName name = null;
			URI publicURI = null;
			URI systemURI = null;
			Attr attr = null;
			
			// Attributes are matched by lower-cased local name: ncname gives the name and anyuri
			// gives the trimmed public URI, while a malformed URI is printed and left null.
			for(int i = 0; i < attrs.getLength(); ++i)
			{
				attr = (Attr)attrs.item(i);
				
				String attrName = attr.getLocalName().toLowerCase();
				
				if(attrName.equals("ncname"))
				{
					name = new NCName(attr.getValue());
				}
				else if(attrName.equals("anyuri"))
				{
					try
					{
						publicURI = new URI(attr.getValue().trim());
					}
					catch(URI.MalformedURIException e)
					{
						e.printStackTrace();
					}
				}
				
				// The scan stops early only once both the name and the public URI have been found.
				if(name != null && publicURI != null)
				{
					break;
				}
			}
			
			//try to take data from child elements
			if(elem.hasChildNodes())
			{
				NodeList childs = elem.getChildNodes();
				Node node = null;
				// Stops at the first element child; if no child is an element, node is left at the
				// last child examined.
				for(int idx = 0; idx < childs.getLength(); ++idx)
				{
					node = childs.item(idx);
					if(node.getNodeType() == Node.ELEMENT_NODE)
						break;
				}
				
				// The system URI is the first text child of this node that parses as a URI after
				// trimming; if the node has no children, its own node value is parsed instead.
				if(node != null)
				{
					//try to find string value as System URI
					if(node.hasChildNodes())
					{
						childs = node.getChildNodes();
						
						for(int i = 0; i < childs.getLength(); ++i)
						{
							node = childs.item(i);
							if(node.getNodeType() == Node.TEXT_NODE)
							{
								try
								{
									String sURI = node.getNodeValue();
									systemURI = new URI(sURI.trim());
								}
								catch(URI.MalformedURIException e)
								{
									e.printStackTrace();
								}
							
								if(systemURI != null)
									break;
							}
						}
					}
					else
					{
						try
						{
							systemURI = new URI(node.getNodeValue());
						}
						catch(URI.MalformedURIException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			
			// Any of the three parts may be null here when it was not found.
			return new Notation(name, publicURI, systemURI);
		}
		return null;
	}

	private Time getTime(Object o)
	{
		if(o instanceof Calendar)
		{
			return new Time((Calendar)o);
		}
		return null;
	}

	/**
	 * Creates an instance of cls through its int constructor
	 */
	private Object getDayMonth(Class cls, Object o)
	{
		// The value is narrowed with intValue, so 12.7 becomes 12, and the target class must offer
		// a public int constructor; any reflective or constructor failure becomes null.
		if(o instanceof Number)
		{
			Constructor cstr;
			try
			{
				cstr = cls.getConstructor(int.class);
				return cstr.newInstance(new Integer(((Number)o).intValue()));
			}
			catch(Exception e)
			{
				return null;
			}
		}
		
		return null;
	}

	
	/**
	 * Create new QName based on string or element.<br> 
	 * A string in form {namespace}shortName is parsed as such, any other string not starting with '&lt;' is taken as the local part.<br>
	 * It will try to parse string as a XML element. Element or XML string must be in format<br>
	 * &lt;namespace:shortName xmlns:namespace="some namespace"/&gt
	 * @param o - element or string
	 * @return
	 */
	private QName getQName(Object o)
	{
		if(o instanceof String)
		{
			String sValue = (String)o;
			
			// For example, "{urn:a}item" parses to namespace urn:a with local part item.
			if(sValue.startsWith("{"))
			{
				return QName.valueOf(sValue);
			}
			else if(!sValue.startsWith("<"))
			{
				return new QName(sValue);
			}
			else
			{
				// If parsing yields no document, control falls through and null is returned,
				// because a String is not an Element.
				Document doc = QTXMLUtils.getXmlDoc(sValue);
				
				if(doc != null)
				{
					Element root = doc.getDocumentElement();
					
					return QNameFromElement(root);
				}
			}
		}
		
		if(o instanceof Element)
		{
			return QNameFromElement((Element)o);
		}
		
		return null;
	}
	
	private QName QNameFromElement(Element elem)
	{
		String sNamespace = null;
		String sPrefix =  null;
		
		NamedNodeMap attrs = elem.getAttributes();
		
		for(int i = 0; i < attrs.getLength(); ++i)
		{
			Node attr = attrs.item(i);
			
			// Only the first attribute whose name begins with xmlns is used: its value becomes the
			// namespace and its local name the prefix.
			if(attr.getNodeName().startsWith("xmlns"))
			{
				sNamespace = attr.getNodeValue();
				sPrefix = attr.getLocalName();
				break;
			}
		}
		
		String sName = "";
		
		if(elem != null && elem.hasChildNodes())
		{
			NodeList list = elem.getChildNodes();
			
			for(int i = 0; i < list.getLength(); ++i)
			{
				Node node = list.item(i);
				
				if(node.getNodeType() == Node.TEXT_NODE)
					sName += node.getNodeValue();
			}
			
			// Text children are concatenated and everything through the first colon is dropped:
			// "ns:item" gives "item", while "item" has no colon, so indexOf returns -1 and the
			// whole string is kept.
			sName = sName.substring(sName.indexOf(':')+1);
		}
		
		// With no text children, the local part is the empty string.
		return new QName(sNamespace,sName,sPrefix);
	}
}
