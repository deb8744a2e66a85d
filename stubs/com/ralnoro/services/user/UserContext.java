/*
 * Stand-in for the platform's foundation services: an in-memory user context with its identities,
 * roles, groups and application actions. Identity changes are sent to the registered listeners.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserContext implements UserContextInterface, SessionBinding {

	/** The role of a user that logged in without being registered. */
	public static final String PUBLIC_ROLE = "PUBLIC";

	private final String name;
	private final IdentityInterface person;
	private final ServerInterface authServer;
	private final List<String> roles;
	private final List<String> groups;
	/** application name to (action identifier to granted) */
	private final Map<String, Map<String, Boolean>> actions;
	private final List<UserIdentityInterface> identities = new CopyOnWriteArrayList<UserIdentityInterface>();
	private final List<UserIdentityListener> listeners = new CopyOnWriteArrayList<UserIdentityListener>();
	private volatile SessionContextInterface sessionContext;
	private volatile String localAdminDomain;
	private volatile boolean destroyed;

	public UserContext(String name, IdentityInterface person, ServerInterface authServer, List<String> roles,
			List<String> groups, Map<String, Map<String, Boolean>> actions) {
		this.name = name;
		this.person = person;
		this.authServer = authServer;
		this.roles = roles;
		this.groups = groups;
		this.actions = actions;
	}

	static UserContext publicUser(String name) {
		return new UserContext(name, null, null, Collections.singletonList(PUBLIC_ROLE),
				Collections.<String>emptyList(), Collections.<String, Map<String, Boolean>>emptyMap());
	}

	@Override
	public ServerInterface getAuthServer() {
		return authServer;
	}

	public void addIdentityListener(UserIdentityListener listener) {
		listeners.add(listener);
	}

	@Override
	public void addIdentity(UserIdentityInterface identity) throws RemoteException {
		identities.add(identity);
		fire(IdentityChangeEvent.Type.ADD, identity);
	}

	@Override
	public void removeIdentity(UserIdentityInterface identity) throws RemoteException {
		if (identities.remove(identity)) {
			fire(IdentityChangeEvent.Type.REMOVE, identity);
		}
	}

	private void fire(IdentityChangeEvent.Type type, UserIdentityInterface identity) throws RemoteException {
		IdentityChangeEvent event = new IdentityChangeEvent(type, Collections.singletonList(identity));
		for (UserIdentityListener listener : listeners) {
			listener.identitiesChanged(event);
		}
	}

	@Override
	public List<UserIdentityInterface> getIdentities() {
		return new ArrayList<UserIdentityInterface>(identities);
	}

	@Override
	public UserIdentityInterface getIdentityByDomain(String domain) {
		for (UserIdentityInterface identity : identities) {
			if (domain.equals(identity.getDomain())) {
				return identity;
			}
		}
		return null;
	}

	@Override
	public void enableLocalAdminMode(String domain) {
		localAdminDomain = domain;
	}

	/** The domain given to enableLocalAdminMode, or null. */
	public String getLocalAdminDomain() {
		return localAdminDomain;
	}

	@Override
	public void destroy() {
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public SessionContextInterface getSessionContext() {
		return sessionContext;
	}

	@Override
	public void setSessionContext(SessionContextInterface sessionContext) {
		this.sessionContext = sessionContext;
	}

	@Override
	public List getRoles() {
		return roles;
	}

	@Override
	public List getGroups() {
		return groups;
	}

	@Override
	public IdentityInterface getPerson() {
		return person;
	}

	@Override
	public String getUniqueId() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Collection<ApplicationAuthorization> getActions(String application) {
		List<ApplicationAuthorization> list = new ArrayList<ApplicationAuthorization>();
		Map<String, Boolean> appActions = actions.get(application);
		if (null != appActions) {
			for (Map.Entry<String, Boolean> action : appActions.entrySet()) {
				list.add(new ApplicationAuthorization(action.getKey(), action.getValue()));
			}
		}
		return list;
	}

	@Override
	public Map<String, ApplicationAuthorization> getGrantedApplicationActions(String[] applications) {
		Map<String, ApplicationAuthorization> granted = new LinkedHashMap<String, ApplicationAuthorization>();
		for (String application : applications) {
			for (ApplicationAuthorization action : getActions(application)) {
				if (action.isGranted()) {
					granted.put(action.getActionIdentifier(), action);
				}
			}
		}
		return granted;
	}

	@Override
	public String getResolvedUserId() {
		return name;
	}

	@Override
	public String toString() {
		return "UserContext[" + name + "]";
	}
}
