package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.util.DateTypes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Picks an interval of days: a weekday, a week, a month, a quarter or a year (a DateTypes kind),
 * written by its first day.
 */
public class DateIntervalPicker extends BaseDatePicker {
	private int type = DateTypes.MONTH;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	protected DateFormat getFormat() {
		switch (type) {
		case DateTypes.WEEKDAY:
			return new SimpleDateFormat("EEEE", getLocale());
		case DateTypes.YEAR:
			return new SimpleDateFormat("yyyy", getLocale());
		case DateTypes.MONTH:
		case DateTypes.QUARTER:
			return new SimpleDateFormat("MMM yyyy", getLocale());
		default:
			return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
		}
	}
}
