package com.melsaro.ws.stubservice;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;
import javax.xml.soap.SOAPHeaderElement;

import org.apache.axis.MessageContext;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.attachments.PlainTextDataSource;

/**
 * STAND-IN for the web service that the replay calls. Every answer is computed from the request.
 */
public class StubService {

	public int add(int a, int b) {
		return a + b;
	}

	public Invoice price(Order order) {
		Invoice invoice = new Invoice();
		invoice.setCustomer(order.getCustomer().toUpperCase());
		invoice.setTotal(order.getQuantity() * order.getItem().getPrice());
		return invoice;
	}

	public int[] doubleAll(int[] values) {
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = 2 * values[i];
		}
		return result;
	}

	public BigDecimal half(BigDecimal value) {
		return value.divide(BigDecimal.valueOf(2));
	}

	public BigDecimal[] halves(BigDecimal[] values) {
		BigDecimal[] result = new BigDecimal[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = half(values[i]);
		}
		return result;
	}

	/** The quotient; the remainder goes out, the label comes in and goes out with the result. */
	public int divide(int dividend, int divisor, IntHolder remainder, StringHolder label) {
		remainder.value = dividend % divisor;
		label.value = label.value + ": " + dividend / divisor;
		return dividend / divisor;
	}

	/** Faults when the value is negative. */
	public int check(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value must not be negative: " + value);
		}
		return value;
	}

	public int sleep(int millis) throws InterruptedException {
		Thread.sleep(millis);
		return millis;
	}

	/**
	 * Tells what the request carried: the authenticated user, the Trace SOAP header, the X-Test
	 * HTTP header and the sizes of the attachments; answers with an attachment of its own.
	 */
	public String echo(String text) throws Exception {
		MessageContext context = MessageContext.getCurrentContext();
		String trace = null;
		Iterator headers = context.getRequestMessage().getSOAPHeader().examineAllHeaderElements();
		while (headers.hasNext()) {
			SOAPHeaderElement header = (SOAPHeaderElement) headers.next();
			if (header.getElementName().getLocalName().equals("Trace")) {
				trace = header.getValue();
			}
		}
		String[] http = context.getRequestMessage().getMimeHeaders().getHeader("X-Test");
		StringBuffer sizes = new StringBuffer();
		for (Iterator it = context.getRequestMessage().getAttachments(); it.hasNext();) {
			InputStream in = ((AttachmentPart) it.next()).getDataHandler().getInputStream();
			int size = 0;
			while (in.read() >= 0) {
				size++;
			}
			sizes.append(sizes.length() > 0 ? "," : "").append(size);
		}
		AttachmentPart reply = new AttachmentPart(new DataHandler(new PlainTextDataSource("reply", "reply to " + text)));
		context.getResponseMessage().addAttachmentPart(reply);
		context.getResponseMessage().getMimeHeaders().addHeader("X-Echo", text);
		return text + "|user=" + context.getUsername() + "|trace=" + trace + "|http="
			+ (http == null ? null : http[0]) + "|attachments=" + sizes;
	}
}
