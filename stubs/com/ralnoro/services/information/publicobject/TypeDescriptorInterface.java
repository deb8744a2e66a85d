/*
 * Stand-in for the platform's foundation services: the metadata server's description of a public
 * object type. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.services.information.publicobject;

import java.rmi.RemoteException;

public interface TypeDescriptorInterface {
	String getName();

	/** @return the name of the icon that stands for the type. */
	String getIconName();

	String getType() throws RemoteException;

	String getLabel() throws RemoteException;
}
