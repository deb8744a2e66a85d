/*
 * Result of a repository creation: the Operation status fields plus the created Repository and an
 * error message, each null until set.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * The result of creating a repository.
 */
public class RepositoryCreationResult extends Operation {

	private static final long serialVersionUID = 1L;

	private Repository repository;
	private String errorMessage;

	public Repository getRepository() {
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
