package com.ralnoro.entities;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An entity whose attributes are described by its attribute group and edited by name; it may
 * live in another process.
 */
public interface RemoteEntityInterface extends Remote {
	/** @return the group of the entity's attributes (with its subgroups). */
	AttributeGroupInterface getAttributeGroup() throws RemoteException;

	Object getAttribute(String name) throws RemoteException;

	/**
	 * @throws AttributeSetException when the entity has no such attribute or the attribute cannot
	 *         be changed
	 */
	void setAttribute(String name, Object value) throws RemoteException, AttributeSetException;
}
