/*
 * Stand-in for the platform's foundation services: a plain identity. Two identities are equal when
 * principal, credential and domain are equal.
 */
package com.ralnoro.services.user;

import java.io.Serializable;
import java.util.Objects;

public class SimpleUserIdentity implements UserIdentityInterface, Serializable {
	private static final long serialVersionUID = 1L;

	private final Object principal;
	private final Object credential;
	private final String domain;
	private final boolean primary;
	private boolean sticky;
	private String resolvedUserName;

	public SimpleUserIdentity(Object principal, Object credential, String domain) {
		this(principal, credential, domain, false);
	}

	public SimpleUserIdentity(Object principal, Object credential, String domain, boolean primary) {
		this.principal = principal;
		this.credential = credential;
		this.domain = domain;
		this.primary = primary;
	}

	@Override
	public Object getPrincipal() {
		return principal;
	}

	@Override
	public Object getCredential() {
		return credential;
	}

	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public boolean isPrimary() {
		return primary;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	@Override
	public String getResolvedUserName() {
		return resolvedUserName;
	}

	public void setResolvedUserName(String resolvedUserName) {
		this.resolvedUserName = resolvedUserName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SimpleUserIdentity)) {
			return false;
		}
		SimpleUserIdentity other = (SimpleUserIdentity) o;
		return Objects.equals(principal, other.principal) && Objects.equals(credential, other.credential)
				&& Objects.equals(domain, other.domain);
	}

	@Override
	public int hashCode() {
		return Objects.hash(principal, credential, domain);
	}

	@Override
	public String toString() {
		return principal + "@" + domain;
	}
}
