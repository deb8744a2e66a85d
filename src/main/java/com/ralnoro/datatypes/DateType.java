package com.ralnoro.datatypes;

import java.text.DateFormat;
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
		return date instanceof java.sql.Date ? date : new java.sql.Date(date.getTime());
	}
}
