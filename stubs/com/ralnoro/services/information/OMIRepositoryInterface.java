/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/** A repository of a metadata server. */
public interface OMIRepositoryInterface extends RepositoryInterface {

	/** The full id, "A0000001." and the short id. */
	String getDefaultRepositoryId() throws RemoteException;

	ServerInterface getServer() throws ServiceException, RemoteException;
}
