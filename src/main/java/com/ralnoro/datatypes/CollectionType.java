/*
 * Wraps a contained data type. Values pass through unchanged, and the text shown is built by the
 * contained type for each element, then joined.
 */
package com.ralnoro.datatypes;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * A list of values of one contained type.
 */
public class CollectionType implements DataTypeInterface {
	private final DataTypeInterface containedType;

	public CollectionType(DataTypeInterface containedType) {
		this.containedType = containedType;
	}

	public DataTypeInterface getContainedType() {
		return containedType;
	}

	public Object coerceValue(Object value, Locale locale) {
		return value;
	}

	/** @return the contained values' texts separated by commas. */
	public String getDisplayString(Object value, Locale locale) {
		// A value that is not a collection is shown as the contained type would show it, and null
		// shows as empty text.
		if (!(value instanceof Collection))
			return value == null ? "" : containedType.getDisplayString(value, locale);
		StringBuffer sb = new StringBuffer();
		for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
			sb.append(containedType.getDisplayString(it.next(), locale));
			// The separator goes only between elements, so [1, 2] gives "1, 2" and an empty
			// collection gives "".
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.toString();
	}
}
