package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * The type of a value that a prompt or value picker holds: it turns input into a value of the
 * type and a value into the text shown for it.
 */
public interface DataTypeInterface {
	/**
	 * @return the value as this type
	 * @throws IllegalArgumentException when the value cannot be taken as this type
	 */
	Object coerceValue(Object value, Locale locale);

	/** @return the text shown for a value of this type. */
	String getDisplayString(Object value, Locale locale);
}
