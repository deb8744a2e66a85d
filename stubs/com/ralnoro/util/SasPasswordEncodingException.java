/* Stand-in for the platform's base utility library: a password string could not be decoded. */
package com.ralnoro.util;

public class SasPasswordEncodingException extends Exception {
	private static final long serialVersionUID = 1L;

	public SasPasswordEncodingException(String message) {
		super(message);
	}
}
