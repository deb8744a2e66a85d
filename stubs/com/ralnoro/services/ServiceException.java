/*
 * Stand-in for the platform's foundation services (user, session, information, security): a small
 * working in-memory replacement of their client API. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.services;

/** A checked failure of a foundation service. */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
