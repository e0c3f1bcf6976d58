/*
 * Checks TypeConvertor.Convert, which turns text, numbers, dates and arrays into the requested
 * target class. Input that cannot be converted makes it throw ClassCastException.
 */
package com.melsaro.ws.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.axis.types.Time;
import org.apache.axis.types.URI;
import org.apache.axis.types.UnsignedInt;
import org.junit.Test;

public class TypeConvertorTest {

	@Test
	public void numbersFromTextAndOtherNumbers() {
		// Surrounding whitespace is trimmed before parsing.
		assertEquals(new Integer(42), TypeConvertor.Convert(int.class, " 42 "));
		// 3.7 becomes 3, so the fraction is truncated, not rounded.
		assertEquals(new Integer(3), TypeConvertor.Convert(Integer.class, new Double(3.7)));
		assertEquals(new Long(5), TypeConvertor.Convert(long.class, new Integer(5)));
		assertEquals(new Double(2.5), TypeConvertor.Convert(Double.class, "2.5"));
		assertEquals(new BigDecimal("0.1"), TypeConvertor.Convert(BigDecimal.class, "0.1"));
		assertEquals(new BigInteger("12345678901234567890"), TypeConvertor.Convert(BigInteger.class, "12345678901234567890"));
		// 4000000000 is above the int range but fits an UnsignedInt.
		assertEquals(new UnsignedInt(4000000000L), TypeConvertor.Convert(UnsignedInt.class, new Long(4000000000L)));
	}

	@Test(expected = ClassCastException.class)
	public void textThatIsNoNumberIsRefused() {
		// Text that cannot be parsed gives ClassCastException, not NumberFormatException.
		TypeConvertor.Convert(Integer.class, "abc");
	}

	@Test
	public void booleansStringsAndSimpleTypes() throws Exception {
		// "1" counts as true, and "FALSE" shows that the comparison ignores case.
		assertEquals(Boolean.TRUE, TypeConvertor.Convert(boolean.class, "1"));
		assertEquals(Boolean.FALSE, TypeConvertor.Convert(Boolean.class, "FALSE"));
		assertEquals("7", TypeConvertor.Convert(String.class, new Integer(7)));
		assertEquals(new URI("http://localhost/a"), TypeConvertor.Convert(URI.class, "http://localhost/a"));
		assertTrue(TypeConvertor.Convert(Time.class, "10:20:30.000Z") instanceof Time);
	}

	@Test
	public void isoTextIntoCalendarAndDate() {
		Calendar cal = (Calendar) TypeConvertor.Convert(Calendar.class, "2024-02-29T23:15:30.250+02:00");
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		// 23:15 at +02:00 is 21:15 in UTC once the calendar's zone is switched.
		assertEquals(21, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(250, cal.get(Calendar.MILLISECOND));
		Date date = (Date) TypeConvertor.Convert(Date.class, "2024-02-29Z");
		// Midnight UTC on 2024-02-29 is 1709164800000 ms after the epoch.
		assertEquals(1709164800000L, date.getTime());
		Calendar fromDate = (Calendar) TypeConvertor.Convert(Calendar.class, date);
		// Converting a Date into a Calendar keeps the same instant.
		assertEquals(date, fromDate.getTime());
	}

	@Test(expected = ClassCastException.class)
	public void impossibleDateIsRefused() {
		// 2023 is not a leap year, so the date is rejected instead of rolling over to March 1.
		TypeConvertor.Convert(Calendar.class, "2023-02-29");
	}

	@Test
	public void arraysElementByElement() {
		// Each element is converted on its own: "1" from text and 2 from a Double.
		assertArrayEquals(new Integer[] {1, 2}, (Object[]) TypeConvertor.Convert(Integer[].class, new Object[] {"1", new Double(2)}));
		// A primitive byte[] target is filled from boxed Integer elements.
		assertArrayEquals(new byte[] {1, 2}, (byte[]) TypeConvertor.Convert(byte[].class, new Object[] {1, 2}));
	}
}
