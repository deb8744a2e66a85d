/*
 * Stand-in for the platform's foundation services: the authentication server that a user context
 * reaches through getAuthServer.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserIdentityInterface;

import java.rmi.RemoteException;

public interface ServerInterface {

	/** Issues a one-time password for the login; the identity holds the login and that password. */
	UserIdentityInterface generatePassword(String login) throws ServiceException, RemoteException;
}
