/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/"). Objects of the model are views of the
 * server's objects (MdObjectStore makes them): getters read attributes and associations, setters
 * change the object until the store writes it.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface Property extends Root {

	List getAssociatedObjects() throws RemoteException;

	String getDefaultValue() throws RemoteException;

	void setDefaultValue(String defaultValue) throws RemoteException;

	String getDelimiter() throws RemoteException;

	void setDelimiter(String delimiter) throws RemoteException;

	PropertyType getOwningType() throws RemoteException;

	List getOwningTypes() throws RemoteException;

	String getPropertyName() throws RemoteException;

	void setPropertyName(String propertyName) throws RemoteException;

	void setPropertyRole(String propertyRole) throws RemoteException;

	int getSQLType() throws RemoteException;

	void setSQLType(int sqlType) throws RemoteException;
}
