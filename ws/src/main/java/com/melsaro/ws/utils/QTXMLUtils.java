/*
 * Parses XML strings into DOM documents and pulls out type names and matching elements. getXmlDoc
 * drops a leading XML declaration and parses the rest through Axis XMLUtils, giving null when
 * parsing fails. getTypeQName and getNodesByName both start from getXmlDoc. getTypeQName builds a
 * QName from an element's namespace and its xsi:type attribute. getNodesByName follows href
 * references through getRealNode, then wraps the serialized form of each matching child in a
 * WSComplexTypeHolder.
 */
package com.melsaro.ws.utils;

import com.melsaro.ws.WSComplexTypeHolder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QTXMLUtils {

    public static Document getXmlDoc(String xml) {
        // The check ignores case, and the search for the next '<' starts past "<?xml", so "<?xml
        // version='1.0'?><a/>" becomes "<a/>".
        if (xml.toLowerCase().startsWith("<?xml")) { //$NON-NLS-1$
            int iPos = xml.indexOf('<', 5);

            if (iPos > 0) {
                xml = xml.substring(iPos);
            }
        }

        // getBytes uses the platform default charset, so non-ASCII text depends on that setting.
        InputStream is = new ByteArrayInputStream(xml.getBytes());

        Document doc = null;

        try {
            doc = XMLUtils.newDocument(is);
        } catch (Exception ex) {
            // unparseable input yields null
        }

        return doc;
    }

    public static QName getTypeQName(String xml) {
        Document doc = getXmlDoc(xml);

        QName qName = null;

        if (doc != null) {
            Element root = doc.getDocumentElement();

            if (root != null) {
                qName = getTypeFromElement(root);

                // When the root has no type, each element child is checked in turn, and each one
                // overwrites the previous result, so a later child's answer wins, even if that
                // answer is null.
                if ((qName == null) && root.hasChildNodes()) {
                    NodeList childs = root.getChildNodes();

                    Node node = null;

                    for (int i = 0; i < childs.getLength(); i++) {
                        node = childs.item(i);

                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            root = (Element) node;

                            if (root.getAttribute("id") != null) { //$NON-NLS-1$
                                qName = getTypeFromElement(root);
                            }
                        }
                    }
                }
            }
        }

        return qName;
    }

    public static QName getTypeFromElement(Element elem) {
        String rootNS = elem.getNamespaceURI();

        String rootType = null;

        if ((rootNS != null) && (rootNS.length() > 0)) {
            // The attribute name is matched literally, so only the prefix "xsi" is found, and its
            // raw value, such as "ns1:Order", becomes the QName local part.
            rootType = elem.getAttribute("xsi:type"); //$NON-NLS-1$

            if ((rootType != null) && (rootType.length() > 0)) {
                return new QName(rootNS, rootType);
            }
        }

        return null;
    }

    public static WSComplexTypeHolder[] getNodesByName(QName qName, String sXml) {
        Document doc = getXmlDoc(sXml);

        if (doc == null) {
            return null;
        }

        Element elem = doc.getDocumentElement();

        NodeList nodeList = elem.getChildNodes();

        int nodeCount = nodeList.getLength();

        Vector holders = new Vector(nodeCount);

        Node node = null;

        for (int i = 0; i < nodeCount; i++) {
            node = nodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // An href child is replaced by the element it references before matching, and
                // matching compares only local names, not namespaces.
                Element currentNode = getRealNode(elem, (Element) node);

                if ((currentNode != null) && currentNode.getLocalName().equals(qName.getLocalPart())) {
                    holders.add(new WSComplexTypeHolder(XMLUtils.ElementToString(currentNode)));
                }
            }
        }

        // No match returns null rather than an empty array, just as unparseable input does.
        if (holders.size() == 0) {
            return null;
        }

        WSComplexTypeHolder[] res = new WSComplexTypeHolder[holders.size()];

        for (int copy = 0; copy < holders.size(); copy++) {
            res[copy] = (WSComplexTypeHolder) holders.get(copy);
        }

        return res;
    }

    /**
     * A leading '#' is removed, so href="#id0" selects the direct child of parent with id="id0".
     * Without an href or a matching id, the original child is returned.
     */
    private static Element getRealNode(Element parent, Element child) {
        if ((child != null) && child.hasAttribute("href")) { //$NON-NLS-1$
            String attribute = child.getAttribute("href"); //$NON-NLS-1$

            if (attribute.startsWith("#")) { //$NON-NLS-1$
                attribute = attribute.substring(1);
            }

            NodeList topNodes = parent.getChildNodes();

            int iLen = topNodes.getLength();

            for (int i = 0; i < iLen; i++) {
                Node node = topNodes.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) node;

                    if (elem.getAttribute("id").equals(attribute)) { //$NON-NLS-1$
                        return elem;
                    }
                }
            }
        }

        return child;
    }
}
