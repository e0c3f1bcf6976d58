/*
 * Converts between Calendar values and OLE date numbers in both directions. The whole part of an
 * OLE date counts days from 1899-12-30, and the fraction is the time of day.
 */
package com.melsaro.ws;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class VariantCalendarTest {

	@Test
	public void oleDatesBothWays() {
		Calendar cal = new GregorianCalendar(2024, Calendar.JANUARY, 2, 18, 0, 0);
		// 2024-01-02 is day 45293, and 18:00 is 0.75 of a day, so the value is 45293.75.
		assertEquals(45293.75, new VariantCalendar(cal).getValue(), 1e-9);
		assertEquals(cal.getTime(), new VariantCalendar(45293.75).get().getTime());
	}

	@Test
	public void beforeTheEpochTheFractionCountsForward() {
		Calendar cal = new GregorianCalendar(1899, Calendar.DECEMBER, 29, 6, 0, 0);
		// 06:00 on 1899-12-29 is day -1 with a fraction of 0.25. The fraction still counts
		// forward, so the value is -1.25 and not -0.75.
		assertEquals(-1.25, new VariantCalendar(cal).getValue(), 1e-9);
		assertEquals(cal.getTime(), new VariantCalendar(-1.25).get().getTime());
		// Converting through the Date constructor gives the same instant back.
		assertEquals(cal.getTime(), new VariantCalendar(new VariantCalendar(cal.getTime()).getValue()).get().getTime());
	}
}
