package com.ralnoro.servlet.tbeans.util.validators;

/**
 * A validator whose page script can check the value each time it changes.
 */
public interface JavaScriptValidationOnChangeInterface {
	boolean isValidationOnChange();

	void setValidationOnChange(boolean validationOnChange);
}
