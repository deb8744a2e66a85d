/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

/** A public object of a repository. */
public interface MetadataInterface {

	String getName() throws ServiceException, RemoteException;

	void setName(String name) throws ServiceException, RemoteException;

	FolderInterface getParent() throws ServiceException, RemoteException;

	PathUrl getPathUrl() throws ServiceException, RemoteException;

	RepositoryInterface getRepository() throws ServiceException, RemoteException;

	/** The metadata object behind the public object. */
	Object getRepositoryEntity() throws ServiceException, RemoteException;

	TypeDescriptorInterface getTypeDescriptor() throws ServiceException, RemoteException;

	/** Writes the changes. */
	void update() throws ServiceException, RemoteException;

	/** The value of an attribute of the metadata object behind the public object (such as Libref), or null. */
	default String getAttribute(String name) throws ServiceException, RemoteException {
		return null;
	}

	/** The public objects of the metadata objects that an association of this one leads to (such as a table's Columns). */
	default List<MetadataInterface> getAssociatedObjects(String association) throws ServiceException, RemoteException {
		return Collections.emptyList();
	}
}
