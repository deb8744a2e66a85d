/*
 * Range whose ends are each a new timestamp picker, made once per end while the base constructor
 * builds the fields.
 */
package com.ralnoro.servlet.tbeans.range.html;

import com.ralnoro.servlet.tbeans.html.BaseDatePicker;
import com.ralnoro.servlet.tbeans.html.TimeStampPicker;

/**
 * A range of timestamps.
 */
public class TimeStampPickerRange extends PickerRange {
	private static final long serialVersionUID = 1L;

	protected BaseDatePicker createPicker() {
		return new TimeStampPicker();
	}
}
