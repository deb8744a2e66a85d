/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import java.rmi.RemoteException;
import java.util.Date;

/** A metadata server repository with the details the server registers for it. */
public interface OMIServerRepository extends OMIRepositoryInterface {

	String getRepositoryDescription() throws RemoteException;

	String getRepositoryPath() throws RemoteException;

	String getRepositoryEngine() throws RemoteException;

	String getRepositoryOptions() throws RemoteException;

	String getRepositoryAccess() throws RemoteException;

	String getRepositoryEffectiveAccess() throws RemoteException;

	String getRepositoryFormat() throws RemoteException;

	String getRepositoryState() throws RemoteException;

	Date getRepositoryCreatedDate() throws RemoteException;

	Date getRepositoryUpdatedDate() throws RemoteException;
}
