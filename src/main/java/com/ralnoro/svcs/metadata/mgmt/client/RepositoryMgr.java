package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * The repository manager, which holds the list of repositories.
 */
public class RepositoryMgr extends Repository {

	private static final long serialVersionUID = 1L;

	private String libref;

	public String getLibref() {
		return libref;
	}

	public void setLibref(String libref) {
		this.libref = libref;
	}
}
