package com.ralnoro.entities;

/**
 * An attribute could not be given a value.
 */
public class AttributeSetException extends Exception {
	private static final long serialVersionUID = 1L;

	public AttributeSetException(String message) {
		super(message);
	}
}
