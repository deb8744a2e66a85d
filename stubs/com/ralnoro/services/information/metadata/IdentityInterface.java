/* Stand-in for the platform's foundation services: the person identity behind a user. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface IdentityInterface {

	String getName() throws ServiceException, RemoteException;

	String getDisplayName() throws ServiceException, RemoteException;

	String getDescription() throws ServiceException, RemoteException;
}
