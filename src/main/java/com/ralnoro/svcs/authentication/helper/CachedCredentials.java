package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.UserIdentityInterface;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The identities cached for one session, with the (encrypted) cache key they were read under. A
 * key of null lets the cache manager choose the key.
 */
public class CachedCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final Set<UserIdentityInterface> credentials;

	public CachedCredentials(String key) {
		this(key, new HashSet<UserIdentityInterface>());
	}

	public CachedCredentials(String key, Set<UserIdentityInterface> credentials) {
		this.key = key;
		this.credentials = credentials;
	}

	public String getKey() {
		return key;
	}

	public Set<UserIdentityInterface> getCredentials() {
		return credentials;
	}
}
