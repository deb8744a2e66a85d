/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import java.rmi.RemoteException;

/** A repository of a server. */
public interface RepositoryInterface {

	String getDefaultRepositoryName() throws RemoteException;

	/** Foundation, Custom or Project. */
	String getRepositoryType() throws RemoteException;
}
