package com.ralnoro.servlet.tbeans.range.html;

import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.BaseDatePicker;
import com.ralnoro.servlet.tbeans.range.BaseRange;

import java.util.TimeZone;

/**
 * A range whose ends are date or time pickers.
 */
public abstract class PickerRange extends BaseRange {
	private static final long serialVersionUID = 1L;

	/** @return a new picker of one end. */
	protected abstract BaseDatePicker createPicker();

	protected TransformationInterface createField(String suffix) {
		BaseDatePicker picker = createPicker();
		picker.setId(getId() + suffix);
		return picker;
	}

	protected BaseDatePicker getPicker(String key) {
		return (BaseDatePicker) getComponent(key);
	}

	/** Sets the time zone of both ends. */
	public void setTimeZone(TimeZone timeZone) {
		getPicker("MINIMUM").setTimeZone(timeZone);
		getPicker("MAXIMUM").setTimeZone(timeZone);
	}
}
