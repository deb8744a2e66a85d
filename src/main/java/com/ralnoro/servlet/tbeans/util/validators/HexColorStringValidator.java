package com.ralnoro.servlet.tbeans.util.validators;

/**
 * Accepts a colour written as six hexadecimal digits (rrggbb), after a '#' where the validator
 * requires one.
 */
public class HexColorStringValidator extends BaseStringValidator {
	private final boolean hashRequired;

	/** @param hashRequired whether the digits follow a '#' */
	public HexColorStringValidator(boolean hashRequired) {
		this.hashRequired = hashRequired;
	}

	protected boolean accepts(String text) {
		return text.matches(hashRequired ? "#[0-9a-fA-F]{6}" : "#?[0-9a-fA-F]{6}");
	}
}
