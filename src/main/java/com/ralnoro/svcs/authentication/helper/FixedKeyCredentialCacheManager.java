package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.svcs.authentication.client.AuthenticationException;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Same as {@link CredentialCacheManagerImpl} except with an override to use
 * a fixed key rather than one fetched from the {@code SessionHolder}.
 */
public class FixedKeyCredentialCacheManager extends
		CredentialCacheManagerImpl {

	private static final Logger LOGGER = LogManager.getLogger(FixedKeyCredentialCacheManager.class);
	
	/**
	 * Used in place of the SessionHolder value; getKey still encrypts it before each lookup.
	 */
	private final String key;
	
	public FixedKeyCredentialCacheManager(Map<String, String> credentialCache, String key) {
		super(credentialCache);
		this.key = key;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Created fixed key credential cache for session " + key);
		}
	}
	
	@Override
	protected String getUnencryptedKey() throws AuthenticationException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Returning unencrypted key " + key);
		}
		return key;
	}
}
