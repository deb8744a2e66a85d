package com.ralnoro.svcs.authentication.client;

/**
 * A checked failure to authenticate or to handle credentials.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
