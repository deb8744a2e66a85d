package com.ralnoro.util.validators;

import com.ralnoro.text.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts a value that each of its validators accepts, in the order they were added; its
 * message is that of the first validator that refused the last value checked.
 */
public class CompositeValidator implements ValidationInterface {
	private final List<ValidationInterface> validators = new ArrayList<>();
	private ValidationInterface refusing;

	public void addValidator(ValidationInterface validator) {
		validators.add(validator);
	}

	public boolean validate(Object value) {
		refusing = null;
		for (ValidationInterface validator : validators) {
			if (!validator.validate(value)) {
				refusing = validator;
				return false;
			}
		}
		return true;
	}

	@Override
	public Message getValidationMessage() {
		return refusing == null ? null : refusing.getValidationMessage();
	}
}
