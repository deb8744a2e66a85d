package com.ralnoro.servlet.tbeans.html;

import java.text.DateFormat;

/**
 * Picks a date and time of day.
 */
public class TimeStampPicker extends BaseDatePicker {
	protected DateFormat getFormat() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
	}
}
