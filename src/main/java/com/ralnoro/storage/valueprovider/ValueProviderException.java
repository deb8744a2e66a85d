package com.ralnoro.storage.valueprovider;

/**
 * The values of a value provider could not be read.
 */
public class ValueProviderException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValueProviderException(String message) {
		super(message);
	}

	public ValueProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
