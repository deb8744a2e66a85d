/*
 * Stand-in for the platform's foundation services: the authentication server that a user context
 * reaches through getAuthServer.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.rmi.RemoteException;

public interface ServerInterface {

	/** Issues a one-time password for the login; the identity holds the login and that password. */
	UserIdentityInterface generatePassword(String login) throws ServiceException, RemoteException;

	/**
	 * @return the description of a public object type; this stand-in keeps none, so the callers
	 *         fall back to what they know of the type.
	 */
	default TypeDescriptorInterface getTypeDescriptor(String type) throws ServiceException, RemoteException {
		return null;
	}
}
