package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.svcs.authentication.client.AuthenticationException;

/**
 * Stores the identities cached for the current session. An instance read with getCurrent carries
 * its key, so passing it to makeCurrent writes back to the same entry.
 */
public interface CredentialCacheManager {

	/**
	 * Get the currently cached credentials for this session
	 * 
	 * @return a CachedCredentials instance that may be empty,
	 * but never null
	 * 
	 * @throws AuthenticationException if there is an error serializing or
	 * deserializing
	 * the credentials
	 */
	public CachedCredentials getCurrent() throws AuthenticationException;

	/**
	 * Set the specified cached credentials to be current
	 * @param credentials the credentials to store
	 * 
	 * @throws AuthenticationException if there is an error serializing or
	 * deserializing
	 * the credentials
	 */
	public void makeCurrent(CachedCredentials credentials) throws AuthenticationException;

}
