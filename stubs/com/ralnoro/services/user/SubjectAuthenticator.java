/*
 * Stand-in for the platform's foundation services: turns an already authenticated JAAS subject into
 * a user context. A subject whose principal is no registered user becomes a public user.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

public final class SubjectAuthenticator {

	private SubjectAuthenticator() {
	}

	public static UserContextInterface newAuthenticatedUser(UserServiceInterface userService, Subject subject)
			throws UserInitializationException, ServiceException, RemoteException {
		Iterator<Principal> principals = subject.getPrincipals().iterator();
		if (!principals.hasNext()) {
			throw new ServiceException("The subject holds no principal");
		}
		String name = principals.next().getName();
		UserContextInterface user = userService.getUser(name);
		if (null == user) {
			throw new UserInitializationException(name + " is no registered user", UserContext.publicUser(name));
		}
		return user;
	}
}
