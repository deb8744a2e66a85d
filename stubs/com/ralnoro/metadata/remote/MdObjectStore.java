/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.server.ServerObject;

import java.rmi.RemoteException;
import java.util.ArrayList;

/** A store that the caller writes back as a whole (updatedMetadataAll) and then disposes. */
public class MdObjectStore extends MdStore {

	MdObjectStore(MdFactory factory) {
		super(factory);
	}

	/** Writes every object of the store that still exists on the server. */
	public void updatedMetadataAll() throws RemoteException, MdException {
		for (ServerObject copy : new ArrayList<ServerObject>(copies.values())) {
			if (server().getObject(copy.getId()) != null) {
				write(copy);
			}
		}
	}

	public void dispose() throws RemoteException {
		copies.clear();
		objects.clear();
	}
}
