/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;

import java.rmi.RemoteException;
import java.util.List;

/** A repository of a metadata server. */
public interface OMIRepositoryInterface extends RepositoryInterface {

	/** The full id, "A0000001." and the short id. */
	String getDefaultRepositoryId() throws RemoteException;

	ServerInterface getServer() throws ServiceException, RemoteException;

	/** The repository's top-level folders. */
	List<FolderInterface> getRootFolders() throws ServiceException, RemoteException;
}
