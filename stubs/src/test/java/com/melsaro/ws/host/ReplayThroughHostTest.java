package com.melsaro.ws.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melsaro.ws.AxisReplay;
import com.melsaro.ws.RetVal;
import com.melsaro.ws.SafeArray2;
import com.melsaro.ws.Variant2;
import com.melsaro.ws.stubservice.StubServer;

public class ReplayThroughHostTest {
	private static final String ORDER = "<order><customer>ann</customer><item><name>pen</name><price>1.5</price></item><quantity>4</quantity></order>";
	private static SimpleAxisServer server;
	private static String base;

	@BeforeClass
	public static void startService() throws Exception {
		server = StubServer.start(0);
		base = "http://localhost:" + server.getServerSocket().getLocalPort() + "/axis/services/";
	}

	@AfterClass
	public static void stopService() {
		server.stop();
	}

	/** Runs the host example on the given port of the stand-in service and returns what it prints. */
	private static String replay(String port, String... args) throws Exception {
		String[] all = new String[args.length + 3];
		all[0] = base + port + "?wsdl";
		all[1] = "StubServiceService";
		all[2] = port;
		System.arraycopy(args, 0, all, 3, args.length);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ReplayHost.main(all);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	private static void assertHas(String output, String... expected) {
		for (String e : expected) {
			assertTrue(output, output.contains(e));
		}
	}

	@Test
	public void encodedOperationsReplayed() throws Exception {
		assertHas(replay("StubEncoded", "add>addRequest>addResponse", "2", "3"), "HRESULT: 0", "Return: 5\n",
			"Return flags: out true, complex false");
		assertHas(replay("StubEncoded", "price>priceRequest>priceResponse", ORDER), "<customer xsi:type=\"soapenc:string\">ANN</customer>",
			">6.0</multiRef>", "Return flags: out true, complex true");
		assertHas(replay("StubEncoded", "doubleAll>doubleAllRequest>doubleAllResponse", "[1,2,3]"), "Return: [2, 4, 6]\n");
		assertHas(replay("StubEncoded", "divide>divideRequest>divideResponse", "17", "5", "-", "total"), "Return: 3\n",
			"Parameter 1: 5 (out false, complex false)", "Parameter 2: 2 (out true, complex false)",
			"Parameter 3: total: 3 (out true, complex false)");
		assertHas(replay("StubEncoded", "half>halfRequest>halfResponse", "12345.6789"), "Return: 6172.83945\n");
		assertHas(replay("StubEncoded", "halves>halvesRequest>halvesResponse", "[12345.6789,1]"), "Return: [6172.83945, 0.5]\n");
	}

	@Test
	public void literalOperationsReplayed() throws Exception {
		assertHas(replay("StubLiteral", "add>addRequest>addResponse", "2", "3"), "Return: 5\n");
		assertHas(replay("StubLiteral", "price>priceRequest>priceResponse", ORDER),
			"Return: <priceReturn><customer>ANN</customer><total>6.0</total></priceReturn>", "Return flags: out true, complex true");
		assertHas(replay("StubLiteral", "doubleAll>doubleAllRequest>doubleAllResponse", "[1,2,3]"), "Return: [2, 4, 6]\n");
		assertHas(replay("StubLiteral", "divide>divideRequest>divideResponse", "17", "5", "total", "-", "-"),
			"Parameter 2: total: 3 (out true, complex false)", "Parameter 3: 3 (out true, complex false)",
			"Parameter 4: 2 (out true, complex false)", "Return flags: out false, complex false");
	}

	@Test
	public void prebuiltEnvelopeSent() throws Exception {
		assertHas(replay("StubLiteral", "add>addRequest>addResponse", "-send", "examples/add-envelope.xml"), "HRESULT: 0",
			"<a>4</a><b>5</b>", "<addReturn>9</addReturn>");
		Path notXml = Files.createTempFile("envelope", ".xml");
		Files.write(notXml, "not xml".getBytes());
		String out = replay("StubLiteral", "add>addRequest>addResponse", "-send", notXml.toString());
		assertHas(out, "HRESULT: -2147467259", "Error: Content is not allowed in prolog.");
		assertFalse(out, out.contains("Exception:"));
	}

	@Test
	public void eachPortCalledAtItsOwnAddress() throws Exception {
		String wsdl = new String(new URL(base + "StubEncoded?wsdl").openStream().readAllBytes());
		Path file = Files.createTempFile("two-ports", ".wsdl");
		Files.write(file, wsdl.replace("</wsdl:service>", "<wsdl:port binding=\"impl:StubEncodedSoapBinding\" name=\"Closed\">"
			+ "<wsdlsoap:address location=\"http://localhost:1/none\"/></wsdl:port></wsdl:service>").getBytes());
		AxisReplay replay = ReplayHost.newReplay();
		replay.SetWSDLUrl(file.toString());
		replay.SetServiceName("StubServiceService");
		replay.SetPortName("Closed");
		try {
			replay.InvokeOperation("add", "add>addRequest>addResponse", new Object[] {"2", "3"});
			fail("the closed port answered");
		} catch (Exception expected) {
		}
		replay.SetPortName("StubEncoded");
		assertEquals(5, ((RetVal) replay.InvokeOperation("add", "add>addRequest>addResponse", new Object[] {"2", "3"})).getRetVal());
	}

	/** The handles of the next new variants: the stand-in library always gives the lowest free ones. */
	private static List<Integer> nextHandles() {
		List<Integer> handles = new ArrayList<Integer>();
		for (int i = 0; i < 20; i++) {
			handles.add(new Variant2().detach());
		}
		for (int handle : handles) {
			Variant2.AttachVariant(handle).dispose();
		}
		return handles;
	}

	@Test
	public void arrayConversionsFreeTheirTemporaryVariants() {
		System.loadLibrary("hoststub");
		List<Integer> free = nextHandles();
		Variant2 values = new Variant2();
		values.set(new Object[] {"a", "b"});
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(values.parray().toArray()));
		values.dispose();
		SafeArray2 flags = new SafeArray2(2, 2);
		flags.toArray();
		flags.dispose();
		assertEquals(free, nextHandles());
	}

	@Test
	public void replayDataAppliedAndRecorded() throws Exception {
		Path attachment = Files.createTempFile("att", ".txt");
		Files.write(attachment, "hello attachment".getBytes());
		String out = replay("StubEncoded", "echo>echoRequest>echoResponse", "-user", "ann", "-password", "pw",
			"-soapHeader", "<t:Trace xmlns:t=\"urn:trace\">abc</t:Trace>", "-httpHeader", "X-Test=42",
			"-attach", attachment + "=MIME", "hi");
		assertHas(out, "Return: hi|user=ann|trace=abc|http=42|attachments=16", "<t:Trace", "Response header: x-echo: hi",
			"Last response:\n<?xml");
		Matcher m = Pattern.compile("Response attachment: (.*)").matcher(out);
		assertTrue(out, m.find());
		assertEquals("reply to hi", new String(Files.readAllBytes(Paths.get(m.group(1)))));
		assertEquals(Paths.get(System.getProperty("java.io.tmpdir")), Paths.get(m.group(1)).getParent());

		Path toolkit = Files.createTempFile("toolkit", ".properties");
		Files.write(toolkit, "javax.xml.rpc.security.auth.username=kit\n".getBytes());
		Path jvm = Files.createTempFile("jvm", ".properties");
		Files.write(jvm, "stub.jvm.flag=on\n".getBytes());
		assertHas(replay("StubLiteral", "echo>echoRequest>echoResponse", "-attach", attachment + "=DIME",
			"-toolkit", toolkit.toString(), "-jvm", jvm.toString(), "hi"), "user=kit|", "attachments=16",
			"content-type: application/dime");
		assertEquals("on", System.getProperty("stub.jvm.flag"));

		assertHas(replay("StubEncoded", "sleep>sleepRequest>sleepResponse", "-timeout", "200", "1000"),
			"HRESULT: -2147467259", "java.net.SocketTimeoutException: Read timed out");
		assertHas(replay("StubEncoded", "add>addRequest>addResponse", "-url", "http://localhost:1/none", "1", "2"),
			"HRESULT: -2147467259", "Connection refused");
	}

	@Test
	public void unsupportedOperationAndServerFault() throws Exception {
		assertHas(replay("StubEncoded", "add>addRequest>addResponse"), "IsOperationSupported: true");
		assertHas(replay("StubEncoded", "nope>>", "1"), "IsOperationSupported: false", "HRESULT: -2147467259", "Error: nope was not found.");
		assertHas(replay("StubLiteral", "check>checkRequest>checkResponse", "-5"), "HRESULT: -2147467259",
			"Error: java.lang.IllegalArgumentException: value must not be negative: -5");
	}
}
