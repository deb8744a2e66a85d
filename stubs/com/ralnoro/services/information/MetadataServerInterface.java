/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/** A metadata server and the user connected to it. */
public interface MetadataServerInterface {

	/** The authentication domain of the server. */
	String getDomain() throws RemoteException;

	UserContextInterface getUserContext() throws RemoteException;
}
