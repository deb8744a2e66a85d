package com.ralnoro.servlet.tbeans.html;

import java.text.DateFormat;

/**
 * Picks a time of day.
 */
public class TimePicker extends BaseDatePicker {
	protected DateFormat getFormat() {
		return DateFormat.getTimeInstance(DateFormat.MEDIUM, getLocale());
	}
}
