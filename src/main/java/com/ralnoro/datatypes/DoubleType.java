/*
 * Turns numbers and locale-formatted text into Double, and shows values with the locale's number
 * format.
 */
package com.ralnoro.datatypes;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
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
			String text = value.toString().trim();
			ParsePosition pos = new ParsePosition(0);
			Number n = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale).parse(text, pos);
			// parse stops at the first character it cannot read, so the index check rejects
			// trailing text: "12abc" stops at index 2 and fails, while "12" uses all its
			// characters. The ParseException is caught below and rethrown as
			// IllegalArgumentException.
			if (n == null || pos.getIndex() != text.length())
				throw new ParseException(text, pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
			return n.doubleValue();
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a number: " + value);
		}
	}

	public String getDisplayString(Object value, Locale locale) {
		if (value == null)
			return "";
		// Display goes through coerceValue, so text that cannot be parsed throws here too.
		return NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale).format(coerceValue(value, locale));
	}
}
