/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.SecurityConnection;

import java.rmi.RemoteException;

/** One identity's connection to the metadata server: its server, metadata and security handles. */
public class MdOMRConnection {

	private final MetadataServer server;
	private final String user;

	public MdOMRConnection(MetadataServer server, String user) {
		this.server = server;
		this.user = user;
	}

	public IServer getIServer() {
		MetadataServer.setCurrentUser(user);
		return server;
	}

	public IOMI getCMRHandle() throws RemoteException, MdException {
		MetadataServer.setCurrentUser(user);
		return server.getOMI();
	}

	public ISecurity_1_1 MakeISecurityConnection() throws RemoteException, MdException {
		return new SecurityConnection(server, user);
	}

	public void closeISecurityConnection(ISecurity_1_1 security) throws RemoteException, MdException {
	}

	public ISecurityAdmin MakeISecurityAdminConnection(IOMI omi) throws RemoteException, MdException {
		return (ISecurityAdmin) omi;
	}

	public String getPauseComment() throws RemoteException, MdException {
		return server.getPauseComment();
	}
}
