/*
 * Stand-in for the platform's foundation services: a listener that a session calls when its state
 * changes. A session calls every attribute value of this type.
 */
package com.ralnoro.services.session;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteSessionContextStateChangedListener extends Remote {

	void contextStateChanged(SessionContextStateChangedEvent event) throws RemoteException;
}
