/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.publicobject;

import java.rmi.RemoteException;

/** A public object type. */
public interface TypeDescriptorInterface {

	String getType() throws RemoteException;

	String getLabel() throws RemoteException;
}
