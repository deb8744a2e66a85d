package com.ralnoro.datatypes;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Numeric values, held as Double.
 */
public class DoubleType implements DataTypeInterface {
	public static final DoubleType DEFAULT_INSTANCE = new DoubleType();

	public Object coerceValue(Object value, Locale locale) {
		if (value == null || value instanceof Double)
			return value;
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		try {
			return NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale).parse(value.toString().trim()).doubleValue();
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a number: " + value);
		}
	}

	public String getDisplayString(Object value, Locale locale) {
		if (value == null)
			return "";
		return NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale).format(coerceValue(value, locale));
	}
}
