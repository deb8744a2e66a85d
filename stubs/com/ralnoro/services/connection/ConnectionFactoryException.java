/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

/** A connection that could not be made. */
public class ConnectionFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionFactoryException(String message) {
		super(message);
	}
}
