package com.ralnoro.svcs.authentication.helper;

/**
 * A checked exception carrying only a cause; Throwable(Throwable) sets the message to the cause's
 * toString.
 */
public class TrustedAuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Exception used to indicate problems with trusted authentication.
	 * 
	 * @param cause
	 */
	public TrustedAuthenticationException(Throwable cause) {
		super(cause);
	}
}
