package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * A repository that already exists (by name or path).
 */
public class RepositoryExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryExistsException(String message) {
		super(message);
	}
}
