package com.melsaro.ws;

import java.util.ArrayList;

import org.apache.axis.constants.Use;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.message.MessageElement;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * dummy deserializer: returns simple text content as a number or a String,
 * otherwise the XML of the whole element wrapped in a WSComplexTypeHolder.
 */
public class EmptyDeserializer extends DeserializerImpl
{
    
    /**
     * This is set only during onEndElement so addNestedElements can resolve href ids; it is null
     * at all other times.
     */
    private DeserializationContext _context;
    
    /**
     * Takes the XML of the current element (plus referenced elements for
     * encoded operations) and stores it as a WSComplexTypeHolder.
     */
    public void onEndElement(String namespace,
                             String localName, DeserializationContext context)
        throws SAXException
    {
        try 
        {
            MessageElement msgElem = context.getCurElement();

            //simple text content is stored directly; otherwise the xml is kept
            if(isSimpleType(msgElem))
                return ;
            
            _context = context;
            
            NodeList nodeList = msgElem.getChildNodes();
            
            ArrayList elementArray = new ArrayList(nodeList.getLength());
            
            // The element itself always comes first; referenced elements follow in the order they
            // are found.
            elementArray.add(msgElem);
			
			//encoded operations: also collect the elements referenced by href
			if (context.getMessageContext().getOperationUse().equals(Use.ENCODED)) 
				addNestedElements(elementArray, msgElem);
			
			StringBuffer sXml = new StringBuffer();
			
			// Several elements are wrapped in one root so the text stays a single XML document,
			// e.g. the element plus one referenced element becomes <wrapper>, both elements, then
			// </wrapper>.
			if(elementArray.size() > 1)
				sXml.append("<wrapper>");
	        for (int i=0; i < elementArray.size(); i++)
	        {
	        	sXml.append (XMLUtils.ElementToString((Element)elementArray.get(i)));
	        }
			if(elementArray.size() > 1)
				sXml.append("</wrapper>");

            value = new WSComplexTypeHolder(sXml.toString());
        }
        catch (Exception exp)
        {
            // Any failure is rethrown wrapped in a SAXException, so the parser sees one exception
            // type.
            throw new SAXException(exp);
        }
		finally
		{
            // The context is cleared even on failure, so it never outlives the element.
            _context = null;
		}
    }
    
    /**
    * For encoded rpc calls, adds the elements referenced by href attributes
    * to the list, searching the children recursively.
    */
    private void addNestedElements(ArrayList elementsArray, Element elem)
    {
        NodeList nodeList = elem.getChildNodes();
        
        for (int i=0; i < nodeList.getLength(); i++)
        {
            Node childNode = nodeList.item(i);
            if(childNode == null)
                continue; 
            if (childNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                Element childElem = (Element)childNode;
                // Children are searched before this element's own href target is added, so deeper
                // targets come first.
                addNestedElements(elementsArray, childElem);
                if(childElem.hasAttribute("href"))
                {
                    // This needs _context, so it may only run while onEndElement has set it.
                    Element refNode = _context.getElementByID(childElem.getAttribute("href"));
                    elementsArray.add(refNode);
                    addNestedElements(elementsArray, refNode);
                }
                
                //if the element has an attribute called href add that element as well
                //call the context object to resolve the href to be sure
            }
        }
        
    }
    
    private boolean isSimpleType(MessageElement msgElem)
    {
        NodeList nodeList = msgElem.getChildNodes();
        
        //if the element has one children and of type TEXT
        if (nodeList.getLength() == 1)
        {
            Node childElem = nodeList.item(0);
            if (childElem.getNodeType() == org.w3c.dom.Node.TEXT_NODE)
            {
                // Sets value as a side effect: "42" gives Long 42, "4.2" gives Double 4.2, and
                // anything else gives the raw string.
                String nodeValue = childElem.getNodeValue();
		            try
		            {
		                value = new Long(nodeValue);
		            }
		            catch(Exception e)
		            {
		                try
		                {
		                    value = new Double(nodeValue);
		                }
                        catch(Exception ex)
                        {
                            value = nodeValue;
                        }
		            }
		            
                return true;
            }
        }
        // Empty elements, several children or a single non-text child are not simple.
        return false;
    }
}
