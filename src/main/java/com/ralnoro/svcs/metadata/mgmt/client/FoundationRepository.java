/*
 * The foundation repository subtype answers true to isFoundation, which the base class answers
 * false. It adds a change-managed flag and a path to the users' root folder, both plain settable
 * fields with no checks.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * The foundation repository.
 */
public class FoundationRepository extends Repository {

	private static final long serialVersionUID = 1L;

	private boolean changeManaged;
	private String pathtoUsersRootFolder;

	public boolean isChangeManaged() {
		return changeManaged;
	}

	public void setChangeManaged(boolean changeManaged) {
		this.changeManaged = changeManaged;
	}

	public String getPathtoUsersRootFolder() {
		return pathtoUsersRootFolder;
	}

	public void setPathtoUsersRootFolder(String pathtoUsersRootFolder) {
		this.pathtoUsersRootFolder = pathtoUsersRootFolder;
	}

	@Override
	public boolean isFoundation() {
		return true;
	}
}
