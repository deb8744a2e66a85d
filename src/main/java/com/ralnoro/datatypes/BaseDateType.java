package com.ralnoro.datatypes;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time values: the text shown is the locale's medium format of the kind of value.
 */
public abstract class BaseDateType implements DataTypeInterface {

	/** @return the locale's format of this kind of value. */
	protected abstract DateFormat getFormat(Locale locale);

	/** @return the date as the class of value this type holds. */
	protected abstract Date toValue(Date date);

	public Object coerceValue(Object value, Locale locale) {
		if (value == null)
			return null;
		if (value instanceof Date)
			return toValue((Date) value);
		if (value instanceof Number)
			return toValue(new Date(((Number) value).longValue()));
		try {
			return toValue(getFormat(locale).parse(value.toString().trim()));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + value);
		}
	}

	public String getDisplayString(Object value, Locale locale) {
		if (value == null)
			return "";
		return getFormat(locale).format((Date) coerceValue(value, locale));
	}

	static Locale orDefault(Locale locale) {
		return locale == null ? Locale.getDefault() : locale;
	}
}
