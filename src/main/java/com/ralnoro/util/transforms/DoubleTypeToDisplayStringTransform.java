/*
 * Formats a number for a locale with at least the given number of decimal places, unwrapping a
 * value item to its value first. A null value gives the empty string, and a value the data type
 * cannot coerce gives its own text.
 */
package com.ralnoro.util.transforms;

import com.ralnoro.datatypes.DoubleType;
import com.ralnoro.util.ValueItem;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Turns a number into its text with at least a number of decimal places.
 */
public class DoubleTypeToDisplayStringTransform implements TransformInterface {
	private final DoubleType dataType;
	private final Locale locale;
	private final int minimumDecimalPlaces;

	public DoubleTypeToDisplayStringTransform(DoubleType dataType, Locale locale, int minimumDecimalPlaces) {
		this.dataType = dataType;
		this.locale = locale == null ? Locale.getDefault() : locale;
		this.minimumDecimalPlaces = minimumDecimalPlaces;
	}

	public Object transform(Object value) {
		if (value instanceof ValueItem)
			value = ((ValueItem) value).getValue();
		if (value == null)
			return "";
		try {
			NumberFormat format = NumberFormat.getNumberInstance(locale);
			format.setMinimumFractionDigits(minimumDecimalPlaces);
			// The cap is ten places, or the minimum when that is larger, so with 2 places in en_US
			// 1.5 shows as 1.50 and one third as 0.3333333333.
			format.setMaximumFractionDigits(Math.max(minimumDecimalPlaces, 10));
			return format.format(dataType.coerceValue(value, locale));
		} catch (IllegalArgumentException e) {
			// A value item here has already been swapped for its value, so the fallback text is
			// the raw value's, not the item's label.
			return value.toString();
		}
	}
}
