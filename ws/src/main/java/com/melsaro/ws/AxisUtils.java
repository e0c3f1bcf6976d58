package com.melsaro.ws;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.SchemaUtils;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.symbolTable.Utils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers over the Axis WSDL parser and its symbol table.
 */
public class AxisUtils {

	/**
	 * Parses the WSDL at uri. A network credentials token (type 3, params user name and password)
	 * gives the parser the credentials it fetches the WSDL with.
	 */
	public static Parser getWSDLParser(String uri, SecurityToken[] tokens) throws Exception {
		Parser parser = new Parser();
		if (tokens != null) {
			for (int i = 0; i < tokens.length; i++) {
				if (tokens[i] != null && tokens[i].getTokenType() == SecurityToken.NETWORK_CREDENTIAL_TOKEN_TYPE) {
					Object[] params = tokens[i].getTokenDataParms();
					parser.setUsername((String) params[0]);
					parser.setPassword((String) params[1]);
				}
			}
		}
		parser.run(uri);
		return parser;
	}

	/**
	 * The base type entry first, then the enumeration values; null when the node (an element or
	 * a simpleType) holds no enumeration of a simple base type.
	 */
	public static Vector getEnumerationBaseAndValues(Node node, SymbolTable symbolTable) {
		if (node == null) {
			return null;
		}
		if (isSchemaNode(node, "element")) {
			Node simple = findChild(node, "simpleType");
			if (simple != null) {
				node = simple;
			}
		}
		Node restriction = isSchemaNode(node, "simpleType") ? findChild(node, "restriction") : null;
		if (restriction == null) {
			return null;
		}
		QName baseQName = Utils.getQNameFromPrefixedName(restriction, Utils.getAttribute(restriction, "base"));
		TypeEntry base = symbolTable.getType(baseQName);
		if (base == null || "boolean".equals(baseQName.getLocalPart()) || !SchemaUtils.isSimpleSchemaType(base.getQName())) {
			return null;
		}
		Vector values = new Vector();
		NodeList children = restriction.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (isSchemaNode(children.item(i), "enumeration")) {
				String value = Utils.getAttribute(children.item(i), "value");
				if (value != null) {
					values.add(value);
				}
			}
		}
		if (values.isEmpty()) {
			return null;
		}
		values.add(0, base);
		return values;
	}

	/**
	 * The component type of an array type (SOAP-encoded, wrapped literal or repeated element), or
	 * null when the type is no array.
	 */
	public static QName isArray(TypeEntry typeEntry) {
		if (typeEntry.getComponentType() != null) {
			return typeEntry.getComponentType();
		}
		String dims = typeEntry.getDimensions();
		if (dims != null && dims.length() > 0 && typeEntry.getRefType() != null) {
			return typeEntry.getRefType().getQName();
		}
		return null;
	}

	/**
	 * The type entry of an array's component.
	 */
	public static TypeEntry findInnerType(TypeEntry typeEntry, QName innerType) {
		TypeEntry ref = typeEntry.getRefType();
		while (ref != null && !innerType.equals(ref.getQName())) {
			ref = ref.getRefType();
		}
		return ref != null ? ref : typeEntry.getRefType();
	}

	/**
	 * The name of an element as it stands in a message: the symbol table names a local
	 * declaration after its scope, as in "&gt;divide&gt;label" or "Order&gt;customer".
	 */
	public static QName declaredName(QName scopedName) {
		String local = scopedName.getLocalPart();
		return new QName(scopedName.getNamespaceURI(), local.substring(local.lastIndexOf('>') + 1));
	}

	private static boolean isSchemaNode(Node node, String localName) {
		QName kind = Utils.getNodeQName(node);
		return kind != null && kind.getLocalPart().equals(localName) && Constants.isSchemaXSD(kind.getNamespaceURI());
	}

	private static Node findChild(Node node, String localName) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (isSchemaNode(children.item(i), localName)) {
				return children.item(i);
			}
		}
		return null;
	}
}
