/* Stand-in for the platform's foundation services: told when a user's identities change. */
package com.ralnoro.services.user;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface UserIdentityListener extends Remote {

	void identitiesChanged(IdentityChangeEvent event) throws RemoteException;
}
