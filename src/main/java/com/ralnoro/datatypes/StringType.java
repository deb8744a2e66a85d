/*
 * Takes any value as its toString text; null stays null as a value but shows as empty text.
 */
package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * Text values.
 */
public class StringType implements DataTypeInterface {
	public static final StringType DEFAULT_INSTANCE = new StringType();

	public Object coerceValue(Object value, Locale locale) {
		return value == null ? null : value.toString();
	}

	public String getDisplayString(Object value, Locale locale) {
		return value == null ? "" : value.toString();
	}
}
