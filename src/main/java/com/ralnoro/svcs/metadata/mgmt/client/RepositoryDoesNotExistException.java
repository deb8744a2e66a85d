package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * A repository that was not found.
 */
public class RepositoryDoesNotExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryDoesNotExistException(String message) {
		super(message);
	}
}
