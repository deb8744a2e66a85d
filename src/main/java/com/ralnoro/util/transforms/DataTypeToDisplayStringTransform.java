package com.ralnoro.util.transforms;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.util.ValueItem;

import java.util.Locale;

/**
 * Turns a value (or a value item's value) into the text its data type shows for it.
 */
public class DataTypeToDisplayStringTransform implements TransformInterface {
	private final DataTypeInterface dataType;
	private final Locale locale;

	public DataTypeToDisplayStringTransform(DataTypeInterface dataType, Locale locale) {
		this.dataType = dataType;
		this.locale = locale;
	}

	public Object transform(Object value) {
		if (value instanceof ValueItem)
			return ((ValueItem) value).getLabel(locale);
		if (dataType == null || value == null)
			return value == null ? "" : value.toString();
		try {
			return dataType.getDisplayString(dataType.coerceValue(value, locale), locale);
		} catch (IllegalArgumentException e) {
			return value.toString();
		}
	}
}
