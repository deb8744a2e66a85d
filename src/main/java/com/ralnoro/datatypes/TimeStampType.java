package com.ralnoro.datatypes;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Points in time (date and time of day), held as java.sql.Timestamp.
 */
public class TimeStampType extends BaseDateType {
	public static final TimeStampType DEFAULT_INSTANCE = new TimeStampType();

	protected DateFormat getFormat(Locale locale) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, orDefault(locale));
	}

	protected Date toValue(Date date) {
		return date instanceof java.sql.Timestamp ? date : new java.sql.Timestamp(date.getTime());
	}
}
