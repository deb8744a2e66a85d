package com.ralnoro.util.transforms;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Turns a value into its text for a locale (numbers in the locale's format); null into the null
 * string.
 */
public class ObjectToStringTransform implements TransformInterface {
	private final Locale locale;
	private String nullString = "";

	public ObjectToStringTransform(Locale locale) {
		this.locale = locale == null ? Locale.getDefault() : locale;
	}

	public void setNullString(String nullString) {
		this.nullString = nullString;
	}

	public Object transform(Object value) {
		if (value == null)
			return nullString;
		if (value instanceof Number)
			return NumberFormat.getNumberInstance(locale).format(value);
		return value.toString();
	}
}
