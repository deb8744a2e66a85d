/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public final class MdStoreUtil {

	private MdStoreUtil() {
	}

	/** Reads the object into the target store again from the server. */
	public static void refreshMetaObject(MdStore source, MdStore target, String fqid) throws RemoteException {
		target.copies.remove(fqid);
		target.objects.remove(fqid);
		target.getObject(fqid);
	}
}
