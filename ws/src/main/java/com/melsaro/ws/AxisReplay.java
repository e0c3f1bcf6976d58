/*
 * Replays SOAP operations against a service described by a WSDL document, using Apache Axis. Calls
 * must come in order: SetWSDLUrl parses the WSDL into wsdlParser, SetServiceName finds the named
 * service and builds an Axis Service, and SetPortName picks a port and fills m_MapOperations, each
 * keyed by an operation ID and name. SendRequest then sends a raw envelope, while InvokeOperation
 * converts typed parameters and returns a RetVal. Each creates a fresh m_call.
 * UpdateCallFromReplayData copies replay settings into that call first, and
 * UpdateReplayDataFromCall records the request, response, attachments and headers afterwards.
 */
package com.melsaro.ws;

import com.melsaro.ws.encoding.AxisTypeManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.w3c.dom.Document;

public class AxisReplay extends WSGenReplay
{
	/**
	 * Static, so it is shared by all instances; when true, messages and return values are printed
	 * to standard output.
	 */
	private static boolean _isConsoleMode = false;
	/**
	 * WSDL service found by SetServiceName; SetPortName dereferences it, so a service must be set
	 * first.
	 */
	protected javax.wsdl.Service m_ServiceEntry;
	protected org.apache.axis.client.Service m_Service;
	protected javax.wsdl.Port m_Port;
	/**
	 * Set only by SetWSDLUrl; SetServiceName and InvokeOperation dereference it, so that call must
	 * succeed first.
	 */
	private org.apache.axis.wsdl.gen.Parser wsdlParser;
	/**
	 * Replaced on every SendRequest and InvokeOperation; the private helpers all act on whichever
	 * call is current.
	 */
	private org.apache.axis.client.Call m_call;
	/**
	 * True until the first InvokeOperation on the current port builds myTypes; SetPortName sets it
	 * back.
	 */
	private boolean m_bFirstCall = true;
	/**
	 * Converts parameters and resolves return classes; it is null until the first InvokeOperation,
	 * which builds it.
	 */
	private AxisTypeManager myTypes;
	/**
	 * Holds the endpoint Axis first reports for the current port. It is recorded once per port and
	 * restored whenever no service URL override is set.
	 */
	private String m_baseTargetURL = null;

	/**
	 * Package-private, so only code in com.melsaro.ws can create instances.
	 */
	AxisReplay() {
	}

	//Interface down call implementation

	public int SetWSDLUrl(String val) {
		try {
			// Network tokens from the replay data are passed to the parser; there are none when no
			// replay data is set.
			SecurityToken[] tokens = null;
			if (m_ReplayData != null)
				tokens = m_ReplayData.GetNetworkSecurityTokens();
			wsdlParser = AxisUtils.getWSDLParser(val, tokens);
			return 0;
		}
		catch (Exception e) {
			setLastError(e.getMessage());
			return HResult.E_FAIL;
		}
	}

	public int SetServiceName(String val) {
		m_ServiceName = val;
		// Cleared first, so a failed lookup leaves both references null rather than pointing at
		// the previous service.
		m_Service = null;
		m_ServiceEntry = null;
		/// this implementation traverse all available services to find the one that match the name.
		java.util.HashMap map = (java.util.HashMap) wsdlParser.getSymbolTable().getHashMap();
		// The symbol table maps names to vectors of mixed entry kinds. Only ServiceEntry objects
		// are compared, by local part alone with the namespace ignored, and the first match wins.
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			java.util.Vector v = (java.util.Vector) entry.getValue();
			for (int i = 0; i < v.size(); i++) {
				org.apache.axis.wsdl.symbolTable.SymTabEntry symTabEntry =
				(org.apache.axis.wsdl.symbolTable.SymTabEntry) v.elementAt(i);
				if (ServiceEntry.class.isInstance(symTabEntry)) {
					if (symTabEntry.getQName().getLocalPart().equals(m_ServiceName)) {
						try {
							m_Service = new org.apache.axis.client.Service(wsdlParser, symTabEntry.getQName());
						}
						catch (javax.xml.rpc.ServiceException e) {
							setLastError(e.getMessage());
							return HResult.E_FAIL;
						}
						m_ServiceEntry = ((ServiceEntry) symTabEntry).getService();
						return 0;
					}
				}
			}

		}
		setLastError("The '" + val + "' service is not defined in the '" +
			m_WSDLURL + "' WSDL file.");
		return HResult.E_FAIL;
	}

	public int SetPortName(String val) {
		m_PortName = val;

		/// the ports map returns null if the port does not exist.
		m_Port = (javax.wsdl.Port) m_ServiceEntry.getPorts().get(m_PortName);
		if (null == m_Port) {
			setLastError("The '" + m_PortName +
				"' SOAP port cannot be found in the '" +
				m_ServiceName + "' service.");
			return HResult.E_FAIL;
		}
		else {
			// Operations are added to m_MapOperations only when the port exists.
			FillOperationsMap();
		}
		// Reset so the next InvokeOperation builds a type manager for this port's binding.
		m_bFirstCall = true;
		// Reset so setTargetURL records the new port's default endpoint on the next call.
		m_baseTargetURL = null;
		return 0;
	}

	public int SendRequest(String bsMethod, String bsOperationID, String bsSOAPMessage) throws Exception {
		OperationEntry opEntry;
		javax.wsdl.Operation operation;
		opEntry = new OperationEntry(bsOperationID, bsMethod);
		// The key must match one built by FillOperationsMap: the generated ID together with the
		// operation name.
		operation = (javax.wsdl.Operation) m_MapOperations.get(opEntry);

		if (null == operation) {
			throw new RuntimeException( bsMethod + " was not found.");
		}
		String operationName = operation.getName();
		m_call = (org.apache.axis.client.Call) m_Service.createCall(QName.valueOf(m_PortName), QName.valueOf(operationName));
		// True means HTTP-only setup: SOAP headers from the replay data are skipped because the
		// envelope is sent exactly as given.
		UpdateCallFromReplayData(true);

		try {
			// getBytes uses the platform default charset to encode the message.
			SOAPEnvelope se = new SOAPEnvelope(new ByteArrayInputStream(bsSOAPMessage.getBytes()));
			m_call.invoke(se);
		}
		catch (Exception e) {
			setLastError(e.getMessage());
			// Failures are reported through the return code; they are not rethrown, unlike in
			// InvokeOperation.
			return HResult.E_FAIL;
		}
		finally {
			UpdateReplayDataFromCall();
		}
		return 0;
	}

	/**
	 * The result holds only IN and INOUT values, packed by i, while j indexes both the declared
	 * list and arrParams. For [IN a, OUT b, IN c] with arrParams {x, null, z} the result is
	 * {convert(x), convert(z)}. myTypes must already be built.
	 */
	private Object[] convertParams(org.apache.axis.wsdl.symbolTable.Parameters parameters, Object[] arrParams) {
		Object[] inputs = new Object[parameters.inputs + parameters.inouts];
		for (int j = 0, i = 0; j < parameters.list.size(); j++) {
			org.apache.axis.wsdl.symbolTable.Parameter p = (org.apache.axis.wsdl.symbolTable.Parameter)
			parameters.list.get(j);
			if (p.getMode() == org.apache.axis.wsdl.symbolTable.Parameter.IN || p.getMode() ==
				org.apache.axis.wsdl.symbolTable.Parameter.INOUT) {
				if (j >= arrParams.length) {
					throw new ArrayIndexOutOfBoundsException("Parameter count mismatch.");
				}
				inputs[i] = myTypes.convertTo(p.getType().getQName(), arrParams[j]);
				i++;
			}
		}
		return inputs;
	}

	public Object InvokeOperation(String bsMethod, String bsOperationID, Object[]
		vecParameters) throws Exception {
		OperationEntry opEntry;
		javax.wsdl.Operation operation;
		RetVal retVal = new RetVal();
		javax.wsdl.Binding binding = m_Port.getBinding();
		// The binding entry maps each operation to its Axis Parameters, which give modes, types
		// and the return parameter.
		org.apache.axis.wsdl.symbolTable.BindingEntry bEntry = wsdlParser.getSymbolTable().getBindingEntry(binding.getQName());

		org.apache.axis.wsdl.symbolTable.Parameters parameters = null;

		opEntry = new OperationEntry(bsOperationID, bsMethod);
		operation = (javax.wsdl.Operation) m_MapOperations.get(opEntry);
		if (null != operation) {
			parameters = (org.apache.axis.wsdl.symbolTable.Parameters) bEntry.getParameters().get(operation); //BindingEntry-methodBinding HashMap
		}

		if (null == parameters || null == operation) {
			throw new RuntimeException( bsMethod + " was not found.");
		}

		String operationName = operation.getName();
		m_call = (org.apache.axis.client.Call) m_Service.createCall(QName.valueOf(m_PortName), QName.valueOf(operationName));

		// The type manager is built with the first call made on this port and then reused for
		// later calls.
		if (m_bFirstCall) {
			javax.wsdl.PortType portType = m_Port.getBinding().getPortType();
			myTypes = new AxisTypeManager(wsdlParser.getSymbolTable(), portType, bEntry, m_call);
			m_bFirstCall = false;
		}

		Object[] inputs = convertParams(parameters, vecParameters);

		Object ret = null;
		// False means SOAP headers from the replay data are added as well as the HTTP settings.
		UpdateCallFromReplayData(false);
		retVal.setHRESULT(0);

		try {
			ret = m_call.invoke(inputs);
		}
		catch (Exception e) {
			e.printStackTrace();
			setLastError(e.getMessage());
			retVal.setHRESULT(HResult.E_FAIL);
			// Unlike SendRequest, the exception is rethrown after the error is recorded; the
			// finally block still captures the messages.
			throw e;
		}
		finally {
			UpdateReplayDataFromCall();
		}

		// treat case where operation is supposed to return complex type but the
		// server returns a null return object. In this case we should set the
		// return object type to WSComplexTypeHolder in order to be able to
		// construct the complex type replay object in the wizard script.
		if (null == ret) {
			if (parameters != null && parameters.returnParam != null && parameters.returnParam.getType() != null) {
				QName qName = parameters.returnParam.getType().getQName();
				Class cls = myTypes.getClassForType(qName);
				if (cls != null && isComplex(cls)) {
					ret = new WSComplexTypeHolder(null);
				}
			}
		}
		retVal.setRetVal(AxisTypeToJavaType(ret));

		if (ret != null) {
			if (_isConsoleMode) {
				System.out.println("Return="+ret.toString());
			}
		}

		// outputs holds only OUT and INOUT values, in the order of the response, which need not be
		// the declared one, so each value is taken by its parameter's name. actIdx counts them
		// while expIdx walks the parameters. Example: for [IN, OUT, INOUT] with 2 outputs, the flags
		// are {false, true, true}.
		java.util.List outputs = m_call.getOutputValues();
		Map outputParams = m_call.getOutputParams();
		// Sized by the caller's array; the loop stops when either that array or the output values
		// run out.
		boolean[] vecIsOutArg = new boolean[vecParameters.length];
		java.util.List paramList = parameters.list;
		byte bMode;
		for (int expIdx = 0, actIdx = 0; expIdx < vecIsOutArg.length && actIdx <
			outputs.size(); expIdx++) {
			org.apache.axis.wsdl.symbolTable.Parameter param = (org.apache.axis.wsdl.symbolTable.Parameter) paramList.get(expIdx);
			bMode = param.getMode();
			if (bMode == org.apache.axis.wsdl.symbolTable.Parameter.INOUT || bMode ==
				org.apache.axis.wsdl.symbolTable.Parameter.OUT) {
				// The converted output overwrites the caller's entry in place, so vecParameters
				// returns both inputs and outputs.
				vecParameters[expIdx] = AxisTypeToJavaType(outputParams.get(AxisUtils.declaredName(param.getQName())));
				actIdx++;
				vecIsOutArg[expIdx] = true;
			}
			else {
				vecIsOutArg[expIdx] = false;
			}
		}
		retVal.setInoutVector(vecIsOutArg);

		return retVal;
	}

	// check if the class is complex type class
	private boolean isComplex(Class cls) {

		boolean bRet = false;

		if (WSComplexTypeHolder.class.isAssignableFrom(cls)) {
			bRet = true;
		}
		else {
			if (QName.class.isAssignableFrom(cls)) {
				// QName counts as complex because AxisTypeToJavaType turns it into a
				// WSComplexTypeHolder.
				bRet = true;
			}
			else {
				if (cls.isArray()) {
					bRet = isComplex(cls.getComponentType());
				}
			}
		}

		return bRet;
	}

	/**
	 * Requires m_call to exist. A non-empty m_ServiceURL overrides the endpoint; otherwise the
	 * recorded base endpoint is put back.
	 */
	private void setTargetURL() {

		if (m_baseTargetURL == null) {
			// Recorded from the first call after a port is chosen, before any override has been
			// applied to it.
			m_baseTargetURL = m_call.getTargetEndpointAddress();
		}

		String TargetUrl = m_call.getTargetEndpointAddress();

		if (m_ServiceURL != null && m_ServiceURL.length() > 0) {
			if ( TargetUrl == null || false == TargetUrl.equals(m_ServiceURL)) {
				m_call.setTargetEndpointAddress(m_ServiceURL);
			}
		}
		else {
			if ( TargetUrl == null || false == TargetUrl.equals(m_baseTargetURL)) {
				m_call.setTargetEndpointAddress(m_baseTargetURL);
			}
		}
	}

	// takes Axis data type and converts it to java,
	private Object AxisTypeToJavaType(Object obj) {
		// Values come back as Long, Double, a holder or unchanged. Null passes through unchanged.
		if (obj instanceof UnsignedInt) {
			return new Long(((UnsignedInt) obj).longValue());
		}
		else if (obj instanceof UnsignedLong) {
			return new Long(((UnsignedLong) obj).longValue());
		}
		else if (obj instanceof BigDecimal) {
			// Kept at double width, so a decimal is not rounded to a float's seven digits.
			return new Double(((BigDecimal) obj).doubleValue());
		}
		else if (obj instanceof BigInteger) {
			// BigInteger.longValue keeps only the low 64 bits of values outside the long range.
			return new Long(((BigInteger) obj).longValue());
		}
		else if (obj instanceof QName) {
			return qname2Xml(obj);
		}
		else if (obj instanceof WSComplexTypeHolder[]) {
			// All holders are joined into one. Two items with XML "<a/>" and "<b/>" give
			// "<wrapper><a/><b/></wrapper>".
			WSComplexTypeHolder[] arr = (WSComplexTypeHolder[])obj;
			StringBuffer buff = new StringBuffer();
			buff.append("<wrapper>");
			for (int i = 0; i < arr.length; i++) {
				buff.append(arr[i].getXml());
			}
			buff.append("</wrapper>");
			return new WSComplexTypeHolder(buff.toString());
		}
		else {
			return obj;
		}
	}

	/**
	 * Wraps a QName in XML. Namespace "urn:x", prefix "p" and local part "Foo" give <QName
	 * xmlns:p="urn:x">p:Foo</QName>. Without a prefix it gives <QName xmlns="urn:x">Foo</QName>,
	 * and without a namespace <QName>Foo</QName>.
	 */
	private Object qname2Xml(Object obj) {

		QName qName = (QName)obj;
		StringBuffer buff = new StringBuffer("<QName ");
		boolean bHasPrefix = false;
		if (qName.getNamespaceURI() != null && qName.getNamespaceURI().length() > 0) {
			buff.append("xmlns");
			if (qName.getPrefix() != null && qName.getPrefix().length() > 0) {
				// A prefix is written only when a namespace is present, because bHasPrefix is set
				// inside this branch.
				bHasPrefix = true;
				buff.append(":" + qName.getPrefix());
			}
			buff.append("=" + "\"" + qName.getNamespaceURI() + "\"");
		}
		buff.append(">");
		if (bHasPrefix) {
			buff.append(qName.getPrefix() + ":");
		}
		buff.append(qName.getLocalPart());
		buff.append("</QName>");
		return new WSComplexTypeHolder(buff.toString());
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void CheckUnsupportedData() throws Exception  {
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void DebugRequestResponse() {
		// Prints only in console mode; exceptions while reading the messages are ignored.
		if (_isConsoleMode == false) {
			return;
		}

		org.apache.axis.MessageContext messageContext = m_call.getMessageContext();
		if (messageContext != null) {
			try {
				if (messageContext.getRequestMessage() != null)	 {
					String sRequest = m_call.getMessageContext().getRequestMessage().
						getSOAPPartAsString();
					System.out.println(sRequest);
				}

				if (messageContext.getResponseMessage() != null)	{
					String sResponse = m_call.getResponseMessage().getSOAPPartAsString();
					System.out.println(sResponse);
				}
			}
			catch (Exception e) {
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void UpdateReplayDataFromCall() {
		// For debuging
		if (_isConsoleMode == true) {
			// Debug output comes before the replay-data check, so console mode prints even without
			// replay data.
			DebugRequestResponse();
		}

		// Set data in replay data object
		if (null == m_ReplayData) {
			// Without replay data nothing is recorded.
			return;
		}

		try {
			org.apache.axis.MessageContext messageContext = m_call.getMessageContext();

			if (messageContext != null) {
				if (messageContext.getRequestMessage() != null)	 {
					String sRequest = m_call.getMessageContext().getRequestMessage().
						getSOAPPartAsString();
					m_ReplayData.SetLastSoapRequest(sRequest);
				}

				if (messageContext.getResponseMessage() != null)	{
					String sResponse = m_call.getResponseMessage().getSOAPPartAsString();
					m_ReplayData.SetLastSoapResponse(sResponse);
				}

				// Response attachments and HTTP headers are recorded only when the call has a
				// message context.
				AddResponseAttachment(messageContext);
				AddResponseHTTPHeaders(messageContext);
			}
		}
		catch (org.apache.axis.AxisFault axisFault) {
			// An AxisFault is printed and not rethrown. Since this runs from finally blocks, such
			// a fault does not replace the call's own result or exception.
			axisFault.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void UpdateCallFromReplayData(boolean bHTTPOnly) throws Exception {
		// The endpoint is set even when there is no replay data.
		setTargetURL();

		if (null == m_ReplayData) {
			return;
		}

		// Set timeout for operation invoke
		int iTimeout = m_ReplayData.GetOperationTimeout();
		// A negative timeout leaves the call's default timeout unchanged.
		if (iTimeout >= 0) {
			m_call.setTimeout(new Integer(iTimeout));
		}

		// check for unsupported data
		CheckUnsupportedData();

		if (bHTTPOnly == false) {
			AddSOAPHeaders();
		}
		// Policy files run last. A toolkit property with the same key as one set earlier, such as
		// the HTTP headers property, replaces it on this call.
		AddHTTPHeaders();
		AddRequestAttachments();
		ProcessSecurityTokens();
		ApplyPolicyFiles();
	}

	private void ApplyPolicyFiles() throws Exception {
		// Without a client configuration nothing is applied.
		ReplayData.ClientCofiguration config = m_ReplayData.GetClientCofiguration();
		if (config == null)
			return;
		String jvmConfigName = config.getJvmConfig();
		// apply the jvm configuration
		if (jvmConfigName != null && jvmConfigName.length() > 0) {
			File propFile = new File(jvmConfigName);
			if (!propFile.exists())
				throw new Exception("File not found " + jvmConfigName);

			try (FileInputStream is = new FileInputStream(propFile)) {
				// Loaded into JVM-wide system properties, so the values stay in force for later
				// calls and other instances.
				System.getProperties().load(is);
			}
			catch (IOException e) {
				throw new Exception("Error loading properties file " +
					jvmConfigName +
					". Error: " + e);
			}

		}

		// apply the toolkit specific policies
		String toolkitConfig = config.getToolkitConfig();
		if (toolkitConfig != null && toolkitConfig.length() > 0) {
			File propFile = new File(toolkitConfig);
			if (!propFile.exists())
				throw new Exception("File not found " + toolkitConfig);
			// Each toolkit property is set only on the current call, so it must be loaded again
			// for every call.
			FileInputStream is = new FileInputStream(propFile);
			Properties props = new Properties();
			try {
				props.load(is);
			}
			finally {
				is.close();
			}
			Iterator iterator = props.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry mapProp = (Map.Entry) iterator.next();
				m_call.setProperty(mapProp.getKey().toString(), mapProp.getValue());
			}
		}
	}

	private void ProcessSecurityTokens() throws Exception {
		// get the security parameters
		SecurityToken[] secTokens = m_ReplayData.GetSecurityTokens();
		if (secTokens != null) {
			// Any token that is not a network credential aborts the setup. Each credential
			// overwrites the user name and password, so the last one wins.
			for (int i = 0; i < secTokens.length; i++) {
				// only network credentials (user name and password) are supported
				if (secTokens[i].getTokenType() != SecurityToken.NETWORK_CREDENTIAL_TOKEN_TYPE) {
					throw new Exception(StringTable.GetString(StringTable.SECURITY_NOT_SUPPORTED));
				}
				else {
					// Token data element 0 is the user name and element 1 the password.
					m_call.setUsername((String)secTokens[i].getTokenDataParms()[0]);
					m_call.setPassword((String)secTokens[i].getTokenDataParms()[1]);
				}
			}
		}
	}

	private void AddRequestAttachments() throws Exception {
		Vector vAttachments = m_ReplayData.GetRequestAttachments();

		// If there's attachments
		if (vAttachments.size() > 0) {
			// Then check if we support them, and throw when not.
			if (JavaUtils.isAttachmentSupported()) {
				// Added only when Axis reports attachment support; otherwise the call fails before
				// it is sent.
				AxisAttachmentsHelper.AddRequestAttachments(vAttachments, m_call);
			}
			else {
				throw new Exception(StringTable.GetString(StringTable.ATTACH_NOT_SUPPORTED));
			}
		}
	}

	private void AddResponseAttachment(org.apache.axis.MessageContext messageContext) {
		// Unlike request attachments, response attachments are skipped silently when support is
		// missing.
		if (JavaUtils.isAttachmentSupported()) {
			AxisAttachmentsHelper.ProcessResponseAttachments(m_ReplayData,
				messageContext.getMessage());
		}
	}

	private void AddResponseHTTPHeaders(org.apache.axis.MessageContext messageContext) {
		// A call that failed before it was sent has no response.
		if (messageContext.getResponseMessage() == null) {
			return;
		}
		javax.xml.soap.MimeHeaders mimeHeaders = messageContext.getResponseMessage().
			getMimeHeaders();

		if (mimeHeaders != null) {
			Iterator it = mimeHeaders.getAllHeaders();

			while (it.hasNext()) {
				javax.xml.soap.MimeHeader mimeHeader = (javax.xml.soap.MimeHeader) it.next();
				// Each MIME header is passed on separately, so repeated header names produce
				// repeated entries.
				m_ReplayData.AddResponseHTTPHeader(mimeHeader.getName(), mimeHeader.getValue());
			}
		}
	}

	private void AddHTTPHeaders() {
		java.util.Hashtable httpHeaders = m_ReplayData.GetRequestHTTPHeaders();

		// If there's http headers, send them
		if (httpHeaders != null && httpHeaders.size() > 0) {
			// The whole table is set as the "HTTP-Request-Headers" call property, which Axis's
			// HTTP transport reads for extra request headers.
			m_call.setProperty("HTTP-Request-Headers",
				httpHeaders);

		}
	}

	private void AddSOAPHeaders() {
		long lCount = m_ReplayData.GetRequestSoapHeadersCount();

		if (lCount == 0) {
			return;
		}
		// Each stored header string is parsed into a DOM, and its root element is added as a SOAP
		// header.
		for (long lIndex = 0; lIndex < lCount; lIndex++) {
			String sHeader = m_ReplayData.GetRequestSoapHeader(lIndex);
			InputStream is = new ByteArrayInputStream(sHeader.getBytes());
			try {
				Document doc = org.apache.axis.utils.XMLUtils.newDocument(is);

				SOAPHeaderElement elm = new SOAPHeaderElement(doc.getDocumentElement());

				m_call.addHeader(elm);
			}
			catch (Exception e) {
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	protected void FillOperationsMap() {
		// Does nothing before a port is set.
		if (null == m_Port) {
			return;
		}
		javax.wsdl.Binding binding = m_Port.getBinding();
		javax.wsdl.PortType portType = binding.getPortType();
		java.util.Iterator itOperations = portType.getOperations().iterator();
		while (itOperations.hasNext()) {
			javax.wsdl.Operation op = (javax.wsdl.Operation) itOperations.next();

			String sOperationID = GenerateOperationID(op);
			// Pairing the ID with the name keeps operations that share a name apart when their
			// input or output message names differ.
			m_MapOperations.put(new OperationEntry(sOperationID, op.getName()), op);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static String GenerateOperationID(javax.wsdl.Operation operation) {
		// Produces name>input>output with missing names left empty. Example: "Add>AddReq>". A
		// one-way operation has no output, so its ID ends with '>'. The operation must have an input.
		StringBuffer sbOperationID = new StringBuffer(operation.getName());
		sbOperationID.append( '>');
		if (operation.getInput().getName() != null) {
			sbOperationID.append(operation.getInput().getName() );
		}
		sbOperationID.append( '>');
		if (operation.getOutput() != null && operation.getOutput().getName() != null) {
			sbOperationID.append(operation.getOutput().getName());
		}
		return sbOperationID.toString();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void setConsoleMode(boolean bConsoleMode) {
		// Static, so the setting applies to every instance.
		_isConsoleMode = bConsoleMode;
	}
}
