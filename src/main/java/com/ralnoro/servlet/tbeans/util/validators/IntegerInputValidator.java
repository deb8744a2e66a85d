/*
 * Accepts what Integer.parseInt reads: signed decimal digits within int range, so 2147483648 is
 * refused.
 */
package com.ralnoro.servlet.tbeans.util.validators;

/**
 * Accepts a whole number.
 */
public class IntegerInputValidator extends BaseStringValidator {
	protected boolean accepts(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
