/*
 * Accepts what Double.parseDouble reads, such as 1e3, 0x1p3, NaN or Infinity; overflowing text
 * gives Infinity.
 */
package com.ralnoro.servlet.tbeans.util.validators;

/**
 * Accepts a number.
 */
public class NumericInputValidator extends BaseStringValidator {
	protected boolean accepts(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
