/*
 * Analyzes a WSDL document with the Axis WSDL parser and reports its services, SOAP 1.1 ports,
 * schemas and per-operation signatures through the inherited analyzer interface. SetWSDLUrl must
 * run first, since it builds the symbol table that every other lookup reads. SetServiceName then
 * caches the chosen Service, and SetPortName checks the port against that service.
 * populateOperationsInfo walks the selected port's binding and port type, turning each operation
 * into an OperationInfo keyed by an ID made from the operation, input and output names. Each
 * parameter becomes a ParamInfo whose type code comes from SetParamTypeInfo, and main drives the
 * same sequence from the command line and prints the results.
 */
package com.melsaro.ws;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;

import org.apache.axis.constants.Use;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.XMLUtils;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.Element;

public class AxisAnalyzer extends WSGenAnalyzer {
	/**
	 * Built by SetWSDLUrl from the parsed document; null until then, and every service, port,
	 * schema and binding lookup reads it.
	 */
	private SymbolTable m_SymbolTable;
	/**
	 * The Service chosen by SetServiceName, also returned by GetService when asked for the current
	 * service name.
	 */
	private Service m_Service;
	
	public AxisAnalyzer()
	{
		super();
		// A JVM-wide system property, so it also applies to every other Axis client running in the
		// same process; it names the JSSE factory for secure sockets.
		System.setProperty("axis.socketSecureFactory",
		"org.apache.axis.components.net.JSSESocketFactory");
		
	}
	
	public int SetWSDLUrl(String sWSDLUri)
	{
		try
		{
			// Credentials from the native side are passed only when analyzer data was supplied;
			// otherwise the document is fetched without tokens.
			SecurityToken[] tokens = (m_AnalyzeData == null) ? null : m_AnalyzeData.GetNetworkSecurityTokens();
			
			Parser ps = AxisUtils.getWSDLParser(sWSDLUri, tokens);
			m_SymbolTable = ps.getSymbolTable();
		}
		catch (Exception ex)
		{
			// On a parse failure the message is kept for the caller and the base class never sees
			// the URL, so the previous symbol table, if any, stays in place.
			m_LastException = ex.getMessage();
			ex.printStackTrace();
			System.out.println(m_LastException);
			return HResult.E_FAIL;
		}
		
		return super.SetWSDLUrl(sWSDLUri);
	}
	
	public int SetServiceName(String strServiceName)
	{
		// The name is resolved before delegating, so an unknown service returns E_FAIL and leaves
		// both m_Service and the base state unchanged.
		Service service = GetService(strServiceName);
		if (service == null)
		{
			return HResult.E_FAIL;
		}
		
		m_Service = service;
		
		return super.SetServiceName(strServiceName);		
	}
	
	public int SetPortName(String strPortName)
	{
		// The port is only validated here; the base keeps the name, and populateOperationsInfo
		// looks the Port up again from m_PortName.
		Port port = m_Service.getPort(strPortName);
		if (port == null)
		{
			return HResult.E_FAIL;
		}
		return super.SetPortName(strPortName);
	}
	
	public Vector GetServiceNames() {
		Vector vec = new Vector();
		
		Service sImpl; 
		// Names are the local parts of the service QNames, in the order of the definition's
		// service map.
		Map m = m_SymbolTable.getDefinition().getServices();

		if (!m.isEmpty()) {
			for (Iterator i = m.values().iterator(); i.hasNext();) {
				sImpl = (Service) i.next();
				vec.add(sImpl.getQName().getLocalPart());
			}
		}

		return vec;
	}
	public Vector GetPortNames(String ServiceName)
	{
		Vector arrPortNames = new Vector();
		Service sImpl = GetService(ServiceName);
		if (sImpl != null) {
			for (Iterator it2 = sImpl.getPorts().values().iterator(); it2
					.hasNext();) {
				Port pImpl = (Port) it2.next();
				Binding binding = pImpl.getBinding();

				// Ports without a binding are never listed.
				if (binding != null) {
					// Don't process SOAP12 ports, only those supported by Axis
					boolean bSOAP12 = false;

					for (Iterator ext = binding.getExtensibilityElements()
							.iterator(); ext.hasNext();) {
						ExtensibilityElement element = (ExtensibilityElement) ext
								.next();

						if (element
								.getElementType()
								.getNamespaceURI()
								.equals(
										"http://schemas.xmlsoap.org/wsdl/soap12/")) {
							bSOAP12 = true;
							break;
						}
					}

					QName bindingQName = binding.getQName();
					// The Axis symbol table's entry is needed for the binding type, which the WSDL
					// Binding object does not give directly.
					BindingEntry bEntry = m_SymbolTable.getBindingEntry(bindingQName);

					// Axis uses binding type 0 for SOAP, so HTTP GET/POST and unknown bindings are
					// filtered out along with SOAP 1.2.
					if ((bEntry != null) && (bSOAP12 == false) && (bEntry.getBindingType() == 0)) // don't publish
																									// HTTP
																									// bindings
					{
						arrPortNames.add(pImpl.getName());
					}

				}
			}
		}	
		return arrPortNames;
		
	}
	
	public Vector GetTypesSchemas() {
		Vector arrTypeSchemas = new Vector();

		Iterator it = null;
		try {
			// A definition with no types section or no extensibility elements fails here and
			// yields an empty list instead of an error.
			it = (m_SymbolTable.getDefinition().getTypes()
					.getExtensibilityElements()).iterator();
		} catch (Exception ex) {
			return arrTypeSchemas;
		}

		// Prefix-to-URI declarations from the root of the WSDL, which a schema element lifted out
		// on its own would otherwise lose.
		Map mapNamespces = m_SymbolTable.getDefinition().getNamespaces();

		while (it.hasNext()) {
			Schema sp = (Schema) it.next();

			try {
				Element schemaElem = sp.getElement();
				if (schemaElem != null) {
					for (Iterator itNames = mapNamespces.entrySet().iterator(); itNames
							.hasNext();) {
						Map.Entry entry = (Map.Entry) itNames.next();

						// Each non-empty prefix whose URI differs from the schema's own namespace
						// is copied onto the schema element, so a prefix such as tns used in type
						// references still resolves once the schema is serialized by itself. The
						// element is changed in place, and setAttribute just overwrites the same
						// attribute on a repeat call.
						if ((entry.getKey() != null)
								&& (((String) entry.getKey()).length() > 0)
								&& (!(schemaElem.getNamespaceURI().equals(
										(String) entry.getValue())))) {
							String sAttrName = "xmlns:"
									+ ((String) entry.getKey());
							schemaElem.setAttribute(sAttrName, (String) entry
									.getValue());
						}
					}
				}

				// A schema that fails while being augmented or serialized is skipped, and the rest
				// are still returned.
				arrTypeSchemas.add(XMLUtils.ElementToString(sp.getElement()));
			} catch (Exception ex) {
				continue;
			}
		}

		return arrTypeSchemas;
	}

	
	public String GetServiceDocumentation(String bsServiceName)
	{
		Service service = GetService(bsServiceName);
		if (service != null)
		{
			Element docElem = service.getDocumentationElement();
			return ExtractDocumentation(docElem);			
		}
		
		return null;
	}
			
	
	private Service GetService(String Name) {
		// Shortcut for the already selected service, avoiding a scan of the definition.
		if (Name.equals(m_ServiceName)) {
			return m_Service;
		}

		Service sImpl;
		// The first service whose local name matches is returned; namespaces are ignored, so two
		// services that differ only in namespace cannot be told apart.
		for (Iterator i = m_SymbolTable.getDefinition().getServices().values().iterator(); i
				.hasNext();) {
			sImpl = (Service) i.next();
			if (sImpl.getQName().getLocalPart().equals(Name)) {
				return sImpl;
			}
		}

		return null;
	}
	
    protected void populateOperationsInfo()
    {
    	// Cleared first so operations from a previously selected port never linger, even when the
    	// method returns early with an empty map.
    	m_OperationsMap.clear();
		if (m_Service == null) {
			return;
		}

		Port port = m_Service.getPort(m_PortName);
		if (port == null) {
			return;
		}

		Binding binding = port.getBinding();
		QName bindingQName = binding.getQName();
		BindingEntry bEntry = m_SymbolTable.getBindingEntry(bindingQName);
		PortType portType = binding.getPortType();

		for (Iterator itOperations = portType.getOperations().iterator(); itOperations
				.hasNext();) {
			Operation op = (Operation) itOperations.next();

			OperationInfo opInfo = new OperationInfo();
			opInfo.setName(op.getName());
			String sDoc = ExtractDocumentation(op.getDocumentationElement());
			opInfo.setDocumentation(sDoc);

			// The encoding is taken from the input body only; anything other than ENCODED,
			// including no value at all, is recorded as literal.
			Use eUse = bEntry.getInputBodyType(op);

			if (eUse == Use.ENCODED) {
				opInfo.setEncodingUse(EncodingUse_EN.ENCODED_EN);
			} else {
				opInfo.setEncodingUse(EncodingUse_EN.LITERAL_EN);
			}

			// Operation names alone can repeat for overloaded operations, so the ID also carries
			// the input and output message names.
			String sOperationID = GenerateOperationID(op);

			// Parameters are resolved in the port type's namespace.
			String namespace = portType.getQName().getNamespaceURI();
			try {
				Parameters parms = m_SymbolTable.getOperationParameters(op,
						namespace, bEntry);

				// A null entry in the list is skipped rather than producing an empty ParamInfo, so
				// parameter indexes count only real parameters.
				if (parms.list != null) {
					for (Iterator itParams = parms.list.iterator(); itParams
							.hasNext();) {
						Parameter parm = (Parameter) itParams.next();
						if (parm == null) {
							continue;
						}

						opInfo.addParameter(populateParamInfo(parm));
					}
				}

				if (parms.returnParam != null) {
					opInfo.setRetVal(populateParamInfo(parms.returnParam));
				}
			} catch (IOException e) {
				e.printStackTrace();
				// without its parameters the operation's signature is unknown
				continue;
			}

			// Reached only when the parameters were resolved; an operation whose ID repeats an
			// earlier one replaces it in the map.
			m_OperationsMap.put(sOperationID, opInfo);
		}
    }
    
    // This method populates parameter information
    private ParamInfo populateParamInfo(Parameter param) {
		ParamInfo paramInfo = new ParamInfo();
		String name = param.getName();
		// The XML name is converted to Axis's Java identifier form, so a name like "first-name" is
		// not stored verbatim.
		paramInfo.setName( JavaUtils.xmlNameToJava(name) );
		byte mode = param.getMode();
		int direction;
		// any other Axis parameter mode is in/out
		switch (mode) {
		case Parameter.IN:
			direction = Direction_EN.IN_EN;
			break;
		case Parameter.OUT:
			direction = Direction_EN.OUT_EN;
			break;
		default:
			direction = Direction_EN.REF_EN;
			break;
		}
		paramInfo.setDirection(direction);

		TypeEntry typeEntry = param.getType();
		SetParamTypeInfo(paramInfo, typeEntry);
		return paramInfo;
	}

    //	 This method fills a ParamInfo structure with type information about the 
	// respective parameter
	private void SetParamTypeInfo(ParamInfo paramInfo, TypeEntry typeEntry)
	{		
		// A non-empty result marks the type as an enumeration; its first element is dropped below
		// and the remaining elements become the enum values.
		Vector vEnumValue = AxisUtils.getEnumerationBaseAndValues(typeEntry.getNode(),m_SymbolTable); 
		QName qname = typeEntry.getQName();		
		
		if (vEnumValue != null && vEnumValue.size() > 0){
			// Enumerations get the fixed type code 29, and their type name is the local part of
			// the type's QName.
			paramInfo.setType( 29 );
			vEnumValue.remove( 0 );
			paramInfo.setEnumValues( vEnumValue );
			paramInfo.setEnumTypeName( typeEntry.getQName().getLocalPart() );
		}
		else
		{
			int type = 0;
			
			// check if the type is an array type
			QName arrayInnerType = AxisUtils.isArray(typeEntry);
			// For an array, the code depends on the element type: a base or simple element gives
			// VT_ARRAY combined with the element's own VarType, while a complex element gives 0x24
			// without the array flag.
			if (arrayInnerType != null) {
				TypeEntry innerEntry = AxisUtils.findInnerType(typeEntry,arrayInnerType);
				if (innerEntry.isBaseType() || innerEntry.isSimpleType()) {
					type |= Variant2.VT_ARRAY;
					QName qXSIType = Utils.getXSIType(innerEntry);
					int innerType = VarType.fromString(qXSIType.getLocalPart());
					type |= innerType;
				} else {
					// 0x24 is the same value, 36, that a non-array complex type receives.
					type |= 0x24;
				}
				paramInfo.setType( type );
			} else if (!(typeEntry.isBaseType() || typeEntry.isSimpleType())) {
				paramInfo.setType(36);
			} else {				
				// A plain simple or base type is mapped through the local part of its XSI type
				// name; for example, a type whose XSI name is "int" gets
				// VarType.fromString("int").
				QName qXSIType = Utils.getXSIType(typeEntry);
				int innerType = VarType.fromString(qXSIType.getLocalPart());
				paramInfo.setType( innerType );
			}
		}	
		// Name and namespace are always taken from the parameter's own type, even for arrays and
		// enumerations.
		paramInfo.setTypeName( qname.getLocalPart() );
		paramInfo.setNamespace( qname.getNamespaceURI() );
	}
	
	private String GenerateOperationID(Operation operation)
	{
		// The pieces are joined with ">", so an operation "Add" with input "AddIn" and no output
		// gives "Add>AddIn>", and both separators are always present.
		StringBuffer sbOperationID = new StringBuffer(operation.getName());
		sbOperationID.append(">");
		if (operation.getInput().getName() != null)
		{
			sbOperationID.append(operation.getInput().getName());
		}
		sbOperationID.append(">");
		// A one-way operation has no output, which leaves the final segment empty.
		if (operation.getOutput() != null && operation.getOutput().getName() != null)
		{
			sbOperationID.append(operation.getOutput().getName());
		}
		
		return sbOperationID.toString();
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0)
		{
			System.out.println("Usage: java com.melsaro.ws.AxisAnalyzer WsdlURI [,Service [,Port]]"); 
			System.exit(0);
		}
					
		System.out.println("classpath=" + System.getProperty("java.class.path"));
	
		String sWsdl = args[0];
		String sService = null;
		String sPort = null;
	
		if (args.length > 1)
		{
			sService = args[1];
		}
			
		if (args.length > 2)
		{
			sPort = args[2];
		}
			
		AxisAnalyzer analyzer = new AxisAnalyzer();
		
		System.out.println("Loading WDSL file: " + sWsdl);
		analyzer.SetWSDLUrl(sWsdl);
		System.out.println();
	
		System.out.println("Available Service Names:");
		Vector v = analyzer.GetServiceNames();
		for (int i = 0; i < v.size(); i++)
		{
			String s = (String) v.elementAt(i);
			String sDoc = analyzer.GetServiceDocumentation(s);
			System.out.println("Service name: " + s + " ,Service documentation: " + sDoc);
		}
	
		// Without a service argument the first service listed is used.
		if (sService == null)
		{
			sService = (String) v.elementAt(0);
		}
		
		System.out.println();
		analyzer.SetServiceName(sService);
		System.out.println("Available ports for service: " + sService); 
		
		Vector vPorts = analyzer.GetPortNames(sService);
	
		for (int iPorts = 0; iPorts < vPorts.size(); iPorts++)
		{
			String sPrt = (String)vPorts.elementAt(iPorts);
			System.out.println(iPorts + 1 + ": " + sPrt);
		}
	
		// Without a port argument the first port that passed the SOAP filter is used.
		if (sPort == null)
		{
			sPort = vPorts.get(0).toString();
		}
		
		System.out.println();
		System.out.println("Selected port: " + sPort);
		analyzer.SetPortName(sPort);
		System.out.println();
							
		System.out.println("Available operations:");
		System.out.println();
		Vector vOperations = analyzer.GetOperationsIDs();
		
		for (int i = 0; i < vOperations.size(); i++)
		{
			String sOperationID = vOperations.get(i).toString();
			// Operation name, documentation and encoding use
			System.out.print("OperationID: " + sOperationID);
			System.out.print(", Name: " + analyzer.GetOperationName(sOperationID));
			System.out.println(" ,Doc: " + analyzer.GetOperationDocumentation(sOperationID));
			System.out.print(" ,EncodingUse:");
			
			if (analyzer.GetOperationEncodingUse(sOperationID) == EncodingUse_EN.ENCODED_EN)
			{
				System.out.println("Encoded");
			}
			else
			{
				System.out.println("Literal");		
			}
			
			int retValType = analyzer.GetRetValType(sOperationID);
			System.out.print("Return Value Type (VARTYPE): " + retValType);
			// The test holds when both bits of 0x24 (32 and 4) are set; a complex return value
			// with code 36 gives 36 & 36 = 36. The index -1 asks for the return value's complex
			// type.
			if ((retValType & 0x24) == 36)
			{
				System.out.print(",	Complex type name: " + analyzer.GetComplexTypeData(sOperationID, -1));
			}
			System.out.println();
		
			// ============================
			// information about parameters
			// ============================
			
			int lParamsCount = analyzer.GetParametersCount(sOperationID);
			System.out.println("Parameters Count: " + lParamsCount);
			
			
			for (int p = 0; p < lParamsCount; p++)
			{
				System.out.println("Parameters information:");
			
				int paramType = analyzer.GetParameterType(sOperationID, p);
				int paramDir = analyzer.GetParameterDirection(sOperationID, p);
				String paramName = analyzer.GetParameterName(sOperationID, p);
				
				System.out.print(p + 1 + ": Name- " + paramName); 
	            System.out.print(",	VARTYPE- " + paramType); 
	            System.out.print(",	Direction- " + paramDir);
				
				// The same bit test as for the return value, here with the parameter's position p
				// as the index.
				if ((paramType & 0x24) == 36)
				{
					System.out.print(",	Complex type name- " + analyzer.GetComplexTypeData(sOperationID, p));
				}
				System.out.println();
			}
			
			System.out.println("=============================");
			System.out.println();	
		}
	}
}
