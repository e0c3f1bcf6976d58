package com.melsaro.ws.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melsaro.ws.AxisAnalyzer;
import com.sun.net.httpserver.HttpServer;

public class AnalyzerThroughHostTest {
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void serveProtectedWsdl() throws Exception {
		server = WsdlServer.start(0, Files.readAllBytes(Paths.get("../ws/src/test/resources/orders.wsdl")), "user", "secret");
		url = "http://localhost:" + server.getAddress().getPort() + "/orders.wsdl";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static AxisAnalyzer analyzer(String user, String password) {
		AxisAnalyzer analyzer = new AxisAnalyzer();
		assertEquals(0, analyzer.LoadNative("hoststub"));
		int data = Host.newData();
		Host.put(data, "protected", "1");
		Host.put(data, "user", user);
		Host.put(data, "password", password);
		analyzer.SetAnalyzeDataPtr(data);
		return analyzer;
	}

	@Test
	public void protectedWsdlReadWithTheHostsCredentials() {
		AxisAnalyzer analyzer = analyzer("user", "secret");
		assertEquals(0, analyzer.SetWSDLUrl(url));
		analyzer.SetServiceName("OrderService");
		analyzer.SetPortName("OrdersSoap");
		assertTrue(analyzer.GetOperationsIDs().contains("place>>"));
		assertEquals(29, analyzer.GetParameterType("place>>", 1));
		assertEquals("Color", analyzer.GetEnumTypeName("place>>", 1));
		assertEquals(Arrays.asList("RED", "GREEN"), analyzer.GetEnumData("place>>", 1));
		String schema = (String) analyzer.GetTypesSchemas().get(0);
		assertTrue(schema, schema.contains("targetNamespace=\"urn:orders\"") && schema.contains("xmlns:soapenc="));
	}

	@Test
	public void wrongCredentialsAreRefused() {
		AxisAnalyzer analyzer = analyzer("user", "wrong");
		assertEquals(-2147467259, analyzer.SetWSDLUrl(url));
		assertTrue(analyzer.getLastException(), analyzer.getLastException().contains("401"));
	}
}
