/*
 * Runs AxisAnalyzer.main on the orders.wsdl fixture with System.out redirected into a buffer, then
 * checks the report for the service, its ports, its operations and their parameter types. A second
 * test drives AxisReplay through SetWSDLUrl, SetServiceName and SetPortName in that order before
 * asking about an operation. A third test checks that both classes return the same failure code
 * when LoadNative cannot find a library.
 */
package com.melsaro.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AxisAnalyzerTest {
	private static final String WSDL = "src/test/resources/orders.wsdl";

	@Test
	public void mainReportsServicesPortsOperationsAndTypes() throws Exception {
		// Keep the real stream; the finally block restores it even if main throws, so later tests
		// don't print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on so each line printed by main reaches buf before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			AxisAnalyzer.main(new String[] {WSDL});
		} finally {
			System.setOut(out);
		}
		String s = buf.toString();
		assertTrue(s, s.contains("Service name: OrderService ,Service documentation: Takes orders"));
		assertTrue(s, s.contains("1: OrdersSoap"));
		// The expected text keeps the report's exact spacing: the doc text is followed by a
		// newline and then " ,EncodingUse".
		assertTrue(s, s.contains("OperationID: place>>, Name: place ,Doc: Places an order\n ,EncodingUse:Literal"));
		// An operation with no documentation still prints that newline after "Doc: ".
		assertTrue(s, s.contains("OperationID: sum>>, Name: sum ,Doc: \n ,EncodingUse:Encoded"));
		assertTrue(s, s.contains("Name- order,\tVARTYPE- 36,\tDirection- 0,\tComplex type name- urn:orders>Order"));
		assertTrue(s, s.contains("Name- color,\tVARTYPE- 29,"));
		// The expected VARTYPE is built by OR-ing 0x2000 with Variant2.VT_I4, so the check follows
		// that constant's value.
		assertTrue(s, s.contains("Name- values,\tVARTYPE- " + (0x2000 | Variant2.VT_I4) + ","));
		assertTrue(s, s.contains("Return Value Type (VARTYPE): 5"));
		assertTrue(s, s.contains("OperationID: cancel>>, Name: cancel"));
	}

	@Test
	public void oneWayOperationReplayableAndUnknownOperationCounted() {
		AxisReplay replay = new AxisReplay();
		// Each setter returns 0 on success, and each one builds on the selection made by the
		// setter before it.
		assertEquals(0, replay.SetWSDLUrl(WSDL));
		assertEquals(0, replay.SetServiceName("OrderService"));
		assertEquals(0, replay.SetPortName("OrdersSoap"));
		assertTrue(replay.IsOperationSupported("cancel", "cancel>>"));
		// A fresh AxisAnalyzer, with no WSDL set, is expected to report zero parameters for this
		// operation id.
		assertEquals(0, new AxisAnalyzer().GetParametersCount("cancel>>"));
	}

	@Test
	public void missingNativeLibraryGivesFailureCode() {
		assertEquals(-2147467259, new AxisAnalyzer().LoadNative("no-such-library"));
		assertEquals(-2147467259, new AxisReplay().LoadNative("no-such-library"));
	}
}
