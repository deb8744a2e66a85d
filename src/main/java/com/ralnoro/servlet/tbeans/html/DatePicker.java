/*
 * Gives the base picker a medium-length date format in the component's locale.
 */
package com.ralnoro.servlet.tbeans.html;

import java.text.DateFormat;

/**
 * Picks a date.
 */
public class DatePicker extends BaseDatePicker {
	protected DateFormat getFormat() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
	}
}
