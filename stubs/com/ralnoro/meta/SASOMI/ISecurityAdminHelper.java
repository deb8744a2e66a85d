/*
 * Stand-in for the metadata server's CORBA interfaces: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.SASOMI;

public final class ISecurityAdminHelper {

	private ISecurityAdminHelper() {
	}

	/** The replacement's metadata handle also serves the security administration calls. */
	public static ISecurityAdmin narrow(org.omg.CORBA.Object object) {
		return (ISecurityAdmin) object;
	}
}
