/*
 * Stand-in for the platform's foundation services: the authentication server that a user context
 * reaches through getAuthServer.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.RootFolderInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

public interface ServerInterface {

	/** Issues a one-time password for the login; the identity holds the login and that password. */
	UserIdentityInterface generatePassword(String login) throws ServiceException, RemoteException;

	/** The repositories this server holds; a server without repositories (the default) has none. */
	default List<OMIRepositoryInterface> getRepositories(boolean refresh) throws ServiceException, RemoteException {
		return Collections.emptyList();
	}

	/** The repository of that name, or null. */
	default RepositoryInterface getRepository(String name) throws ServiceException, RemoteException {
		return null;
	}

	/** Loads the public object types again. */
	default void loadTypes(boolean refresh) throws ServiceException, RemoteException {
	}

	/** The descriptor of the public type, or null. */
	default TypeDescriptorInterface getTypeDescriptor(String type) throws ServiceException, RemoteException {
		return null;
	}

	/** The root of the server's folders, or null for a server without folders. */
	default RootFolderInterface getRootFolder() throws ServiceException, RemoteException {
		return null;
	}

	/** The public objects that meet the filter. */
	default List<MetadataInterface> search(Filter filter) throws ServiceException, RemoteException {
		return Collections.emptyList();
	}
}
