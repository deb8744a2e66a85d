/*
 * Stand-in for the metadata server's CORBA interfaces: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.SASOMI;

public final class IServerHelper {

	private IServerHelper() {
	}

	public static IServer narrow(org.omg.CORBA.Object object) {
		return (IServer) object;
	}
}
