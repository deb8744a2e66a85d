package com.ralnoro.util;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A value with the label it is shown with. Without a label, the value's text stands for it:
 * special and missing values by their display strings, dates in the locale's medium form.
 */
public class ValueItem {
	private Object value;
	private Object label;

	/** An empty item, its value and label set later. */
	public ValueItem() {
	}

	public ValueItem(String label, Object value) {
		this.value = value;
		this.label = label;
	}

	/** An item whose label is a value of its own, such as a date, formatted when shown. */
	public ValueItem(Object label, Object value) {
		this.value = value;
		this.label = label;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getLabelObject() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return getLabel(Locale.getDefault());
	}

	public String getLabel(Locale locale) {
		if (label != null)
			return label.toString();
		return getValueAsString(locale);
	}

	/** @return the value as text for the locale; null for a null value. */
	public String getValueAsString(Locale locale) {
		if (value == null)
			return null;
		if (value instanceof SpecialValues)
			return SpecialValues.toDisplayString((SpecialValues) value, locale);
		if (value instanceof MissingValues)
			return MissingValues.toDisplayString((MissingValues) value, locale);
		if (value instanceof Date)
			return DateFormat.getDateInstance(DateFormat.MEDIUM, locale == null ? Locale.getDefault() : locale).format((Date) value);
		return value.toString();
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
