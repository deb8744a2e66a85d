package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * A repository request that failed or was refused.
 */
public class RepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}
}
