/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/"). Objects of the model are views of the
 * server's objects (MdObjectStore makes them): getters read attributes and associations, setters
 * change the object until the store writes it.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface Document extends Root {

	String getTextRole() throws RemoteException;

	void setTextRole(String textRole) throws RemoteException;

	String getURI() throws RemoteException;

	String getURIType() throws RemoteException;

	void setURIType(String uriType) throws RemoteException;

	double getUsageVersion() throws RemoteException;

	void setUsageVersion(double usageVersion) throws RemoteException;
}
