/*
 * Converts Calendar and Date values to and from the double of an OLE Automation date. It keeps the
 * wall-clock fields and drops the zone by copying those fields through a UTC calendar and counting
 * from EPOCH.
 */
package com.melsaro.ws;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * An OLE Automation date: days since 1899-12-30, the fraction being the time of day. Before that
 * day the whole part counts back while the fraction still counts forward, so -1.25 is
 * 1899-12-29 06:00. The date is local time, with no zone of its own.
 */
public class VariantCalendar {
	private static final double DAY = 86400000.0;
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final long EPOCH = utcFields(1899, Calendar.DECEMBER, 30);

	private double value;

	public VariantCalendar(double value) {
		this.value = value;
	}

	public VariantCalendar(Calendar cal) {
		// Copying the fields into UTC keeps the clock time whatever the calendar's zone; ERA is
		// copied because YEAR counts within the era.
		Calendar utc = new GregorianCalendar(UTC);
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
			cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		utc.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
		utc.set(Calendar.ERA, cal.get(Calendar.ERA));
		long ms = utc.getTimeInMillis() - EPOCH;
		long days = Math.floorDiv(ms, (long) DAY);
		double fraction = (ms - days * (long) DAY) / DAY;
		// floorDiv keeps the fraction in [0, 1); before the epoch it is subtracted to reach the
		// OLE form, so 1899-12-29 06:00 gives days -1, fraction 0.25 and value -1.25.
		value = days >= 0 ? days + fraction : days - fraction;
	}

	public VariantCalendar(Date date) {
		this(toCalendar(date));
	}

	public double getValue() {
		return value;
	}

	public Calendar get() {
		long days = (long) value;
		// Truncation toward zero undoes the constructor: -1.25 gives days -1 plus 0.25 of a day,
		// so ms is -64800000; a value in (-1, 0) such as -0.5 gives the same time as 0.5.
		long ms = days * (long) DAY + Math.round(Math.abs(value - days) * DAY);
		Calendar utc = new GregorianCalendar(UTC);
		utc.setTimeInMillis(EPOCH + ms);
		Calendar cal = new GregorianCalendar();
		cal.clear();
		cal.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
			utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, utc.get(Calendar.MILLISECOND));
		cal.set(Calendar.ERA, utc.get(Calendar.ERA));
		return cal;
	}

	private static Calendar toCalendar(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	private static long utcFields(int year, int month, int day) {
		Calendar utc = new GregorianCalendar(UTC);
		utc.clear();
		utc.set(year, month, day);
		return utc.getTimeInMillis();
	}
}
