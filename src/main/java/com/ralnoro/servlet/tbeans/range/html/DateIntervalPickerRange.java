package com.ralnoro.servlet.tbeans.range.html;

import com.ralnoro.servlet.tbeans.html.BaseDatePicker;
import com.ralnoro.servlet.tbeans.html.DateIntervalPicker;

/**
 * A range of intervals of days.
 */
public class DateIntervalPickerRange extends PickerRange {
	private static final long serialVersionUID = 1L;

	protected BaseDatePicker createPicker() {
		return new DateIntervalPicker();
	}

	/** Sets the kind of interval (a DateTypes kind) of both ends. */
	public void setType(int type) {
		((DateIntervalPicker) getPicker("MINIMUM")).setType(type);
		((DateIntervalPicker) getPicker("MAXIMUM")).setType(type);
	}
}
