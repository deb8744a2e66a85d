package com.ralnoro.servlet.tbeans.util.validators;

/**
 * Refuses an empty entry (or one of blanks only).
 */
public class RequiredStringValidator extends BaseStringValidator {
	@Override
	public boolean validate(Object value) {
		return value != null && !value.toString().trim().isEmpty();
	}

	protected boolean accepts(String text) {
		return true;
	}
}
