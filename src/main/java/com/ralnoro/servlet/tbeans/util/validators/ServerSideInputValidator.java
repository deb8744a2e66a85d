package com.ralnoro.servlet.tbeans.util.validators;

/**
 * Checks on the server that an entry is of a type: "INTEGER" a whole number, "DOUBLE" a number.
 */
public class ServerSideInputValidator extends BaseStringValidator {
	private final String type;

	public ServerSideInputValidator(String type) {
		this.type = type;
	}

	protected boolean accepts(String text) {
		return "INTEGER".equals(type) ? new IntegerInputValidator().accepts(text) : new NumericInputValidator().accepts(text);
	}
}
