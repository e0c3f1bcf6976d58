package com.melsaro.ws;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class VariantCalendarTest {

	@Test
	public void oleDatesBothWays() {
		Calendar cal = new GregorianCalendar(2024, Calendar.JANUARY, 2, 18, 0, 0);
		assertEquals(45293.75, new VariantCalendar(cal).getValue(), 1e-9);
		assertEquals(cal.getTime(), new VariantCalendar(45293.75).get().getTime());
	}

	@Test
	public void beforeTheEpochTheFractionCountsForward() {
		Calendar cal = new GregorianCalendar(1899, Calendar.DECEMBER, 29, 6, 0, 0);
		assertEquals(-1.25, new VariantCalendar(cal).getValue(), 1e-9);
		assertEquals(cal.getTime(), new VariantCalendar(-1.25).get().getTime());
		assertEquals(cal.getTime(), new VariantCalendar(new VariantCalendar(cal.getTime()).getValue()).get().getTime());
	}

	@Test
	public void varTypesMatchTheValuesHandedBack() {
		assertEquals(Variant2.VT_I4, VarType.fromString("int"));
		assertEquals(Variant2.VT_R8, VarType.fromString("long"));
		assertEquals(Variant2.VT_R4, VarType.fromString("decimal"));
		assertEquals(Variant2.VT_DATE, VarType.fromString("dateTime"));
		assertEquals(Variant2.VT_BOOL, VarType.fromString("boolean"));
		assertEquals(Variant2.VT_BSTR, VarType.fromString("time"));
	}
}
