package com.ralnoro.svcs.authentication.helper;

import java.io.Serializable;
import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Builds a JAAS subject for a user id that the caller already trusts, in the trusted domain. When
 * the JAAS configuration holds an entry with the login context name, the subject is logged in
 * through it (the user id answers the name callback, an empty password the password callback).
 */
public class TrustedSubjectFactory {

	private String loginContextName;

	private String domain;

	public TrustedSubjectFactory(String loginContextName, String domain) {
		this.loginContextName = loginContextName;
		this.domain = domain;
	}

	public void setLoginContextName(String loginContextName) {
		this.loginContextName = loginContextName;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public Subject create(final String userid) throws LoginException {
		if (null == userid) {
			throw new LoginException("No user id to trust");
		}
		Subject subject = new Subject();
		subject.getPrincipals().add(new TrustedPrincipal(userid));
		subject.getPublicCredentials().add(domain);
		if (hasLoginConfiguration()) {
			LoginContext context = new LoginContext(loginContextName, subject, (Callback[] callbacks) -> {
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(userid);
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(new char[0]);
					} else {
						throw new UnsupportedCallbackException(callback);
					}
				}
			});
			context.login();
		}
		return subject;
	}

	private boolean hasLoginConfiguration() {
		try {
			return null != Configuration.getConfiguration().getAppConfigurationEntry(loginContextName);
		} catch (SecurityException e) {
			return false;
		}
	}

	/** The trusted user's principal. */
	static final class TrustedPrincipal implements Principal, Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;

		TrustedPrincipal(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
