/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/** A metadata server as a user reaches it. */
public interface OMIServer extends ServerInterface {

	MdFactory getMdFactory() throws ServiceException, RemoteException;

	/** Reads the list of repositories from the server again. */
	void reloadRepositoryData() throws ServiceException, RemoteException;

	/** Drops a deleted repository from the list. */
	void RepositoryDeleted(String name) throws ServiceException, RemoteException;
}
