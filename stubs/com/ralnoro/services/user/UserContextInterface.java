/* Stand-in for the platform's foundation services: a logged-in user. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UserContextInterface {

	ServerInterface getAuthServer() throws ServiceException, RemoteException;

	void addIdentity(UserIdentityInterface identity) throws RemoteException;

	void removeIdentity(UserIdentityInterface identity) throws RemoteException;

	List<UserIdentityInterface> getIdentities() throws ServiceException, RemoteException;

	UserIdentityInterface getIdentityByDomain(String domain) throws ServiceException, RemoteException;

	void enableLocalAdminMode(String domain) throws ServiceException, RemoteException;

	void destroy() throws RemoteException;

	SessionContextInterface getSessionContext() throws RemoteException;

	List getRoles() throws ServiceException, RemoteException;

	List getGroups() throws ServiceException, RemoteException;

	/** The person identity, or null for a user without one (a public user). */
	IdentityInterface getPerson() throws ServiceException, RemoteException;

	String getUniqueId() throws ServiceException, RemoteException;

	String getName() throws ServiceException, RemoteException;

	/** Every action of the application, granted or denied. */
	Collection<ApplicationAuthorization> getActions(String application) throws ServiceException, RemoteException;

	/** The granted actions of the applications, keyed by action identifier. */
	Map<String, ApplicationAuthorization> getGrantedApplicationActions(String[] applications)
			throws ServiceException, RemoteException;

	String getResolvedUserId() throws ServiceException, RemoteException;
}
