/* Stand-in for the platform's foundation services: logs users in and finds them. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface UserServiceInterface {

	ServiceConfiguration getServiceConfiguration();

	/** The registered user with the name, trusted (no password), or null. */
	UserContextInterface getUser(String name) throws RemoteException;

	/** The registered user with the name, looked up on behalf of a secured user, or null. */
	UserContextInterface getUser(UserContextInterface securedUser, String name) throws RemoteException;

	/**
	 * Logs a user in with a password or a one-time password. An unknown login throws
	 * UserInitializationException carrying a public user; a wrong password throws ServiceException.
	 */
	UserContextInterface newUser(String userid, String password, String domain)
			throws UserInitializationException, ServiceException, RemoteException;
}
