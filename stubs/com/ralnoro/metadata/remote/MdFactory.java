/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.server.MetadataServer;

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
}
