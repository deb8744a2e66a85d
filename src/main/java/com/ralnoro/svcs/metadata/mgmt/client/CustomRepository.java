/*
 * A repository subtype that answers true to isCustom and adds a change-managed flag, settable and
 * readable, to the common repository fields.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * A custom repository.
 */
public class CustomRepository extends Repository {

	private static final long serialVersionUID = 1L;

	private boolean changeManaged;

	public boolean isChangeManaged() {
		return changeManaged;
	}

	public void setChangeManaged(boolean changeManaged) {
		this.changeManaged = changeManaged;
	}

	@Override
	public boolean isCustom() {
		return true;
	}
}
