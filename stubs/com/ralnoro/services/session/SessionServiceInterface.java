/* Stand-in for the platform's foundation services: creates and finds sessions. */
package com.ralnoro.services.session;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionServiceInterface {

	SessionContextInterface newSessionContext(UserContextInterface user) throws InitializationException, RemoteException;

	/** The live session with the entity key, or null. */
	SessionContextInterface getSessionContext(String entityKey) throws RemoteException;
}
