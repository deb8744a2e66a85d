/*
 * Parses and shows dates in the locale's medium date style, and cuts every value back to midnight
 * of its day.
 */
package com.ralnoro.datatypes;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates (without time of day), held as java.sql.Date.
 */
public class DateType extends BaseDateType {
	public static final DateType DEFAULT_INSTANCE = new DateType();

	protected DateFormat getFormat(Locale locale) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, orDefault(locale));
	}

	protected Date toValue(Date date) {
		// Calendar.getInstance uses the default time zone, so 14:30 on a day becomes 00:00 of that
		// same day in that zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(cal.getTimeInMillis());
	}
}
