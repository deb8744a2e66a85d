/*
 * Stand-in for the metadata server's CORBA interfaces: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.SASOMI.ISecurityAdminPackage;

import org.omg.CORBA.UserException;

/** An access control template of that name already exists in the repository. */
public final class SECAD_ACT_ALREADY_EXISTS extends UserException {

	private static final long serialVersionUID = 1L;

	public SECAD_ACT_ALREADY_EXISTS(String message) {
		super(message);
	}
}
