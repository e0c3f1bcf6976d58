package com.melsaro.ws;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AxisAnalyzerTest {

	@Test
	public void mainReportsServicesPortsOperationsAndTypes() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			AxisAnalyzer.main(new String[] {"src/test/resources/orders.wsdl"});
		} finally {
			System.setOut(out);
		}
		String s = buf.toString();
		assertTrue(s, s.contains("Service name: OrderService ,Service documentation: Takes orders"));
		assertTrue(s, s.contains("1: OrdersSoap"));
		assertTrue(s, s.contains("OperationID: place>>, Name: place ,Doc: Places an order\n ,EncodingUse:Literal"));
		assertTrue(s, s.contains("OperationID: sum>>, Name: sum ,Doc: \n ,EncodingUse:Encoded"));
		assertTrue(s, s.contains("Name- order,\tVARTYPE- 36,\tDirection- 0,\tComplex type name- urn:orders>Order"));
		assertTrue(s, s.contains("Name- color,\tVARTYPE- 29,"));
		assertTrue(s, s.contains("Name- values,\tVARTYPE- " + (0x2000 | Variant2.VT_I4) + ","));
		assertTrue(s, s.contains("Return Value Type (VARTYPE): 5"));
	}
}
