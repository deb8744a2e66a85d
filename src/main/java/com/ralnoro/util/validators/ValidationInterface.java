package com.ralnoro.util.validators;

import com.ralnoro.text.Message;

/**
 * Checks a value that a user entered.
 */
public interface ValidationInterface {
	/** @return whether the value is valid. */
	boolean validate(Object value);

	/** @return the message that tells why the last value checked was refused, or null. */
	default Message getValidationMessage() {
		return null;
	}
}
