/*
 * Parses and shows times in the locale's medium time style. Other dates are rewrapped with all
 * their milliseconds, so their date part is kept.
 */
package com.ralnoro.datatypes;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day, held as java.sql.Time.
 */
public class TimeType extends BaseDateType {
	public static final TimeType DEFAULT_INSTANCE = new TimeType();

	protected DateFormat getFormat(Locale locale) {
		return DateFormat.getTimeInstance(DateFormat.MEDIUM, orDefault(locale));
	}

	protected Date toValue(Date date) {
		return date instanceof java.sql.Time ? date : new java.sql.Time(date.getTime());
	}
}
