/*
 * Range whose two ends, built by the base constructor through createField, are each a new date
 * picker.
 */
package com.ralnoro.servlet.tbeans.range.html;

import com.ralnoro.servlet.tbeans.html.BaseDatePicker;
import com.ralnoro.servlet.tbeans.html.DatePicker;

/**
 * A range of dates.
 */
public class DatePickerRange extends PickerRange {
	private static final long serialVersionUID = 1L;

	protected BaseDatePicker createPicker() {
		return new DatePicker();
	}
}
