package com.ralnoro.util.validators;

/**
 * Checks a value that a user entered.
 */
public interface ValidationInterface {
	/** @return whether the value is valid. */
	boolean validate(Object value);
}
