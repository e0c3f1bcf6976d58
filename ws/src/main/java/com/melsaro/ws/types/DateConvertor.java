/*
 * Turns xsd:dateTime or xsd:date text, Calendars and Dates into a Calendar or a Date, as the
 * requested class allows. Text is matched against ISO and built as a non-lenient calendar in the
 * text's zone, and a parse failure makes Convert return null.
 */
package com.melsaro.ws.types;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts ISO 8601 text (xsd:dateTime or xsd:date), Calendars and Dates into Calendar and Date.
 * Text without a zone is local time. Returns null for other targets and for text that does not
 * parse.
 */
public class DateConvertor implements Convertor
{
	private static final Pattern ISO = Pattern.compile(
		"(-?\\d{4,})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?)?(Z|[+-]\\d{2}:\\d{2})?");

	@Override
	public Object Convert(Class cls, Object o)
	{
		// Any class a GregorianCalendar can be assigned to, such as Calendar or Object, gets the
		// Calendar itself; a Date target gets cal.getTime().
		boolean toCalendar = cls.isAssignableFrom(GregorianCalendar.class);
		if(!toCalendar && !cls.isAssignableFrom(Date.class))
		{
			return null;
		}
		Calendar cal;
		try
		{
			if(o instanceof Calendar)
			{
				cal = (Calendar)o;
			}
			else if(o instanceof Date)
			{
				cal = new GregorianCalendar();
				cal.setTime((Date)o);
			}
			else if(o instanceof String)
			{
				cal = parse(((String)o).trim());
			}
			else
			{
				return null;
			}
		}
		catch(DateParsingException e)
		{
			return null;
		}
		return toCalendar ? (Object)cal : cal.getTime();
	}

	private static Calendar parse(String s) throws DateParsingException
	{
		Matcher m = ISO.matcher(s);
		if(!m.matches())
		{
			throw new DateParsingException("Not an ISO 8601 date: " + s);
		}
		TimeZone zone = TimeZone.getDefault();
		if(m.group(8) != null)
		{
			// An offset such as +05:30 becomes the zone ID GMT+05:30, and Z becomes UTC.
			zone = TimeZone.getTimeZone(m.group(8).equals("Z") ? "UTC" : "GMT" + m.group(8));
		}
		Calendar cal = new GregorianCalendar(zone);
		cal.clear();
		int year = Integer.parseInt(m.group(1));
		if(year <= 0)
		{
			// year 0 is 1 BC
			cal.set(Calendar.ERA, GregorianCalendar.BC);
			// So -0001 becomes year 2 of the BC era.
			year = 1 - year;
		}
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(3)));
		if(m.group(4) != null)
		{
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
			cal.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
			cal.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
			if(m.group(7) != null)
			{
				// The group keeps its dot, so .5 parses as 0.5 and gives 500 ms, and .1234 rounds
				// to 123.
				cal.set(Calendar.MILLISECOND, (int)Math.round(Double.parseDouble(m.group(7)) * 1000));
			}
		}
		// With lenient mode off, computing the time makes out-of-range fields such as a 30th of
		// February or hour 24 throw, and the throw becomes a DateParsingException.
		cal.setLenient(false);
		try
		{
			cal.getTimeInMillis();
		}
		catch(IllegalArgumentException e)
		{
			throw new DateParsingException("Not a valid date: " + s);
		}
		return cal;
	}
}
