package com.ralnoro.util.validators;

/**
 * An input whose value a validator checks.
 */
public interface GenericValidatorInterface {
	ValidationInterface getValidator();
}
