/*
 * Stand-in for the platform's foundation services: an in-memory user service. Accounts, their
 * roles, groups and application actions are set as maps (the Spring context does so):
 * accounts "name" to "password"; roles and groups "name" to "a,b"; actions "name:application" to
 * "Action,!DeniedAction". Its authentication server issues one-time passwords that newUser accepts
 * once.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each getUser or newUser call builds a new UserContext, reading the user's roles, groups and
 * "name:application" action entries from the shared maps at that moment, and a "!" prefix stores
 * the action as false. newUser tries the one-time password first and removes it whether or not it
 * belongs to the login, then falls back to the stored password. Only a successful newUser attaches
 * the login as a primary identity.
 */
public class UserService implements UserServiceInterface {

	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Map<String, String> roles = new ConcurrentHashMap<String, String>();
	private final Map<String, String> groups = new ConcurrentHashMap<String, String>();
	private final Map<String, String> actions = new ConcurrentHashMap<String, String>();
	private final Map<String, String> oneTimePasswords = new ConcurrentHashMap<String, String>();
	private final ServiceConfiguration configuration = new ServiceConfiguration(new Properties());
	private String domain = "DefaultAuth";

	private final ServerInterface authServer = new ServerInterface() {
		@Override
		public UserIdentityInterface generatePassword(String login) throws ServiceException {
			if (!accounts.containsKey(login)) {
				throw new ServiceException("Unknown user " + login);
			}
			String otp = "otp-" + UUID.randomUUID();
			oneTimePasswords.put(otp, login);
			return new SimpleUserIdentity(login, otp, domain);
		}
	};

	public void setAccounts(Map<String, String> accounts) {
		this.accounts.putAll(accounts);
	}

	public void setRoles(Map<String, String> roles) {
		this.roles.putAll(roles);
	}

	public void setGroups(Map<String, String> groups) {
		this.groups.putAll(groups);
	}

	public void setActions(Map<String, String> actions) {
		this.actions.putAll(actions);
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	@Override
	public ServiceConfiguration getServiceConfiguration() {
		return configuration;
	}

	@Override
	public UserContextInterface getUser(String name) {
		return accounts.containsKey(name) ? newContext(name, null) : null;
	}

	@Override
	public UserContextInterface getUser(UserContextInterface securedUser, String name) {
		if (null == securedUser) {
			throw new IllegalArgumentException("A secured user is required");
		}
		return getUser(name);
	}

	@Override
	public UserContextInterface newUser(String userid, String password, String domain) throws ServiceException {
		String expected = accounts.get(userid);
		if (null == expected) {
			throw new UserInitializationException(userid + " is no registered user", UserContext.publicUser(userid));
		}
		boolean oneTime = null != password && userid.equals(oneTimePasswords.remove(password));
		if (!oneTime && !expected.equals(password)) {
			throw new ServiceException("Invalid credentials for " + userid);
		}
		return newContext(userid, new SimpleUserIdentity(userid, password, domain, true));
	}

	private UserContext newContext(final String name, UserIdentityInterface primary) {
		Map<String, Map<String, Boolean>> userActions = new HashMap<String, Map<String, Boolean>>();
		for (Map.Entry<String, String> entry : actions.entrySet()) {
			String[] userAndApp = entry.getKey().split(":", 2);
			if (userAndApp[0].equals(name)) {
				Map<String, Boolean> appActions = new LinkedHashMap<String, Boolean>();
				for (String action : split(entry.getValue())) {
					boolean denied = action.startsWith("!");
					appActions.put(denied ? action.substring(1) : action, !denied);
				}
				userActions.put(userAndApp[1], appActions);
			}
		}
		IdentityInterface person = new IdentityInterface() {
			public String getName() {
				return name;
			}

			public String getDisplayName() {
				return name;
			}

			public String getDescription() {
				return "Person " + name;
			}
		};
		UserContext user = new UserContext(name, person, authServer, split(roles.get(name)), split(groups.get(name)),
				userActions);
		if (null != primary) {
			try {
				user.addIdentity(primary);
			} catch (java.rmi.RemoteException e) {
				throw new IllegalStateException(e);
			}
		}
		return user;
	}

	private static List<String> split(String list) {
		if (null == list || list.trim().isEmpty()) {
			return Collections.emptyList();
		}
		return new ArrayList<String>(Arrays.asList(list.trim().split("\\s*,\\s*")));
	}
}
