/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.ServerObject;

import java.rmi.RemoteException;

/** The entry to the client library for one identity's connection. */
public class MdFactory {

	private final MetadataServer server;
	private final MdOMRConnection connection;
	private final MdOMIUtil omiUtil;
	private final MdUtil util = new MdUtil();

	public MdFactory(MetadataServer server, String user) {
		this.server = server;
		this.connection = new MdOMRConnection(server, user);
		this.omiUtil = new MdOMIUtil(this);
	}

	MetadataServer getServer() {
		return server;
	}

	public MdOMRConnection getConnection() throws RemoteException {
		return connection;
	}

	public MdOMIUtil getOMIUtil() throws RemoteException {
		return omiUtil;
	}

	public MdUtil getUtil() throws RemoteException {
		return util;
	}

	public MdObjectStore createObjectStore() throws RemoteException {
		return new MdObjectStore(this);
	}

	public MdObjectStore createObjectStore(Object parent, String name) throws RemoteException {
		return new MdObjectStore(this);
	}

	/**
	 * The object of the id in the last argument when one exists, else a new object of the type,
	 * with the name, in the repository of that short id.
	 */
	public CMetadata createComplexMetadataObject(MdObjectStore store, String name, String type, String idOrReposId)
			throws RemoteException {
		if (server.getObject(idOrReposId) != null) {
			return store.getObject(idOrReposId);
		}
		return createComplexMetadataObject(store, null, name, type, idOrReposId);
	}

	public CMetadata createComplexMetadataObject(MdObjectStore store, String id, String name, String type,
			String shortReposId) throws RemoteException {
		if (id != null && server.getObject(id) != null) {
			return store.getObject(id);
		}
		ServerObject object = server.addObject(shortReposId, type);
		object.setAttribute("Name", name);
		return store.getObject(object.getId());
	}

	/** Deletes a public object (with the associations that lead to it). */
	public void deletePublicObject(CMetadata object, String template) throws RemoteException, MdException {
		if (!server.deleteObject(object.getFQID())) {
			throw new MdException("No object " + object.getFQID());
		}
	}
}
