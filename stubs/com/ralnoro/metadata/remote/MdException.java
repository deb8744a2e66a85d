/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

/** A failed metadata request. */
public class MdException extends Exception {

	private static final long serialVersionUID = 1L;

	public MdException(String message) {
		super(message);
	}

	public MdException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
