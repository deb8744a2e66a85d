/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepositoryInterface;

import java.rmi.RemoteException;

/** A root folder under which top-level folders are made. */
public interface FolderAdminInterface {

	FolderInterface createTopLevelFolder(OMIRepositoryInterface repository, String name)
			throws ServiceException, RemoteException;
}
