package com.ralnoro.servlet.tbeans.util.validators;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Accepts a date written in the validator's format, the whole text and no more.
 */
public class DateStringValidator extends BaseStringValidator {
	private final SimpleDateFormat format;

	public DateStringValidator(SimpleDateFormat format) {
		this.format = (SimpleDateFormat) format.clone();
		this.format.setLenient(false);
	}

	protected boolean accepts(String text) {
		ParsePosition position = new ParsePosition(0);
		return format.parse(text, position) != null && position.getIndex() == text.length();
	}
}
