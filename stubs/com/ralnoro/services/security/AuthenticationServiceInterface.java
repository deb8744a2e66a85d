/* Stand-in for the platform's foundation services: the authentication service. */
package com.ralnoro.services.security;

import java.rmi.RemoteException;

public interface AuthenticationServiceInterface {

	/** The JAAS application (login configuration entry) that the service logs users in with. */
	String getLoginConfigAppName() throws RemoteException;
}
