/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/** The information service: the servers and repositories that a user reaches. */
public interface InformationServiceInterface {

	/** The metadata server as the user reaches it. */
	OMIServer getMetadataServer(UserContextInterface user) throws ServiceException, RemoteException;
}
