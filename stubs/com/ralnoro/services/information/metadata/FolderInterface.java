/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/** A folder of public objects. */
public interface FolderInterface extends MetadataInterface {

	/** 1 for a folder that was just made. */
	int getState() throws ServiceException, RemoteException;

	/** The subfolder of that name, or null. */
	FolderInterface getSubfolder(String name) throws ServiceException, RemoteException;

	/** The subfolder of that name, made when there is none. */
	FolderInterface makeSubfolder(String name) throws ServiceException, RemoteException;

	boolean hasDuplicateSubfolder(String name) throws ServiceException, RemoteException;

	void addChild(MetadataInterface child) throws ServiceException, RemoteException;
}
