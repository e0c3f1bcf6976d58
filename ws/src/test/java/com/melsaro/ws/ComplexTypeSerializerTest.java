/*
 * Serializes a WSComplexTypeHolder that wraps raw XML through an Axis SerializationContext writing
 * into a StringWriter. The test checks that the root element takes the given name and attributes
 * while its children pass through unchanged.
 */
package com.melsaro.ws;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

public class ComplexTypeSerializerTest {

	@Test
	public void rootWithoutNamespaceRenamedAndGivenTheAttributes() throws Exception {
		WSComplexTypeHolder holder = new WSComplexTypeHolder("<note><text>hi</text></note>");
		holder.setParamQName(new QName("", "remark"));
		AttributesImpl attributes = new AttributesImpl();
		attributes.addAttribute("", "id", "id", "CDATA", "id0");
		StringWriter out = new StringWriter();
		SerializationContext context = new SerializationContext(out);
		// No XML declaration is written, so the output can be compared as an exact string.
		context.setSendDecl(false);
		new ComplexTypeSerializer().serialize(new QName("", "remark"), attributes, holder, context);
		// Only the root is renamed; the <text> child is copied as it is.
		assertEquals("<remark id=\"id0\"><text>hi</text></remark>", out.toString());
	}
}
