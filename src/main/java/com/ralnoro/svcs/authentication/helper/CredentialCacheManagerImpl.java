/*
 * Keeps the identities of the current session in a string map supplied by the caller, keyed by the
 * encrypted session id. Each identity becomes a map of string fields; the set of maps is
 * Java-serialized, hex-encoded and encrypted into one string, and reading reverses those steps.
 * getCurrent returns an empty CachedCredentials carrying the key when nothing is stored, so
 * makeCurrent can later write under that same key. The key comes from getUnencryptedKey, which a
 * subclass may override; the default reads SessionHolder and fails when no session is set.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.framework.commons.holders.SessionHolder;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.util.Encryption;
import com.ralnoro.svcs.authentication.client.AuthenticationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Responsible for fetching, storing, and updating the identities associated
 * with the current session.
 * 
 */
public class CredentialCacheManagerImpl implements CredentialCacheManager {

	private static final Logger logger = LogManager
			.getLogger(CredentialCacheManagerImpl.class);

	public static final String PRINCIPAL = "principal";

	public static final String CREDENTIAL = "credential";

	public static final String DOMAIN = "domain";

	public static final String PRIMARY = "primary";

	public static final String STICKY = "sticky";
	
	public static final String RESOLVED_USER = "resolvedUserName";

	/**
	 * Missing fields stay null, and a missing primary value selects the three-argument
	 * constructor. Boolean values use parseBoolean, so only "true" in any letter case yields true:
	 * "TRUE" gives true, "yes" gives false.
	 */
	public static UserIdentityInterface fromMap(Map<String, String> map) {
		String primary = map.get(PRIMARY);
		SimpleUserIdentity identity = null;
		if (null != primary) {
			identity = new SimpleUserIdentity(map.get(PRINCIPAL),
					map.get(CREDENTIAL), map.get(DOMAIN),
					Boolean.parseBoolean(primary));
		} else {
			identity = new SimpleUserIdentity(map.get(PRINCIPAL),
					map.get(CREDENTIAL), map.get(DOMAIN));
		}
		String sticky = map.get(STICKY);
		if (null != sticky) {
			identity.setSticky(Boolean.parseBoolean(sticky));
		}
		String resolvedUsername = map.get(RESOLVED_USER);
		if (null != resolvedUsername) {
			identity.setResolvedUserName(resolvedUsername);
		}
		return identity;
	}

	/**
	 * Identities are collected into a HashSet, so any that are equal to each other collapse into
	 * one entry.
	 */
	public static Set<UserIdentityInterface> fromMap(Set<Map<String, String>> maps) {
		Set<UserIdentityInterface> set = new HashSet<UserIdentityInterface>(
				maps.size());
		for (Map<String, String> map : maps) {
			set.add(fromMap(map));
		}
		return set;
	}
	
	/**
	 * Inverse of fromMap. Sticky is written only for SimpleUserIdentity, so other identity types
	 * come back without a sticky setting; a null resolved user name is stored as null and then
	 * skipped by fromMap.
	 */
	public static Map<String, String> toMap(UserIdentityInterface uii) {
		Map<String, String> map = new HashMap<String, String>(6);
		map.put(PRINCIPAL, uii.getPrincipal().toString());
		map.put(CREDENTIAL, uii.getCredential().toString());
		map.put(DOMAIN, uii.getDomain());
		map.put(PRIMARY, Boolean.toString(uii.isPrimary()));
		map.put(RESOLVED_USER, uii.getResolvedUserName());
		if (uii instanceof SimpleUserIdentity) {
			map.put(STICKY, Boolean.toString(((SimpleUserIdentity)uii).isSticky()));
		}
		return map;
	}
	
	public static Set<Map<String, String>> toMap(Set<UserIdentityInterface> uiis) {
		Set<Map<String, String>> set = new HashSet<Map<String, String>>(uiis.size());
		for (UserIdentityInterface uii : uiis) {
			set.add(toMap(uii));
		}
		return set;
	}
	
	/**
	 * Reverses encrypt: the decrypted hex text becomes bytes, then one serialized object.
	 * ClassNotFoundException is rethrown unchecked rather than as IOException, and the cast checks
	 * only that the object is a Set, not its element types.
	 */
	public static Set<Map<String, String>> decrypt(String encrypted) throws IOException {
		String decryptedBytesAsHex = Encryption.decrypt(encrypted);
		byte[] bytes = Encryption.convertHexStringToByteArray(decryptedBytesAsHex);
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Object obj = null;
		try {
			obj = ois.readObject();
		} catch (ClassNotFoundException e) {
			logger.error("Unexpected error deserializing cached identities", e);
			throw new RuntimeException(e);
		}
		ois.close();
		@SuppressWarnings("unchecked")
		Set<Map<String, String>> maps = (Set<Map<String, String>>)obj;
		return maps;
	}

	public static Set<UserIdentityInterface> fromEncryptedString(String encrypted)
			throws IOException {
		Set<Map<String, String>> maps = decrypt(encrypted);
		return fromMap(maps);
	}
	
	public static String encrypt(Set<Map<String, String>> set) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(set);
		// Closing flushes the stream's buffered bytes; reading baos before this could yield
		// incomplete serialized data.
		oos.close();
		String encrypted = Encryption.encrypt(Encryption.convertByteArrayToHexString(baos.toByteArray()));
		baos.close();
		return encrypted;
	}

	public static String toEncryptedString(Set<UserIdentityInterface> uiis) throws IOException {
		Set<Map<String, String>> set = toMap(uiis);
		return encrypt(set);
	}

	/**
	 * Shared store from the constructor, holding one encrypted identity string per encrypted
	 * session key.
	 */
	private final Map<String, String> credentialCache;

	public CredentialCacheManagerImpl(Map<String, String> credentialCache) {
		this.credentialCache = credentialCache;
	}

	protected String getUnencryptedKey() throws AuthenticationException {
		String session = SessionHolder.get();
		if (null == session) {
			logger.error("No session found in SessionHolder. Have security filters processed this request?");
			throw new AuthenticationException("No global session identifier found for the current request");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Returning unencrypted key " + session);
		}
		return session;
	}

	/**
	 * Get the key for caching this session, which is the encrypted form of
	 * the unencrypted key.
	 * @return the encrypted key
	 * @throws AuthenticationException If there is an error generating the key
	 */
	private String getKey() throws AuthenticationException {
		// Lookups only find earlier entries if Encryption.encrypt returns the same string each
		// time for the same session id.
		return Encryption.encrypt(getUnencryptedKey());
	}

	@Override
	public CachedCredentials getCurrent() throws AuthenticationException {
		String key = getKey();
		if (logger.isDebugEnabled()) {
			logger.debug("Fetching from distributed cache with key " + key);
		}
		String encrypted = credentialCache.get(key);
		// Nothing is cached yet: the empty result still keeps the key for a later makeCurrent.
		if (null == encrypted) {
			if (logger.isDebugEnabled()) {
				logger.debug("Found no encrypted identities for key " + key);
			}
			return new CachedCredentials(key);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Found encrypted identities for key " + key + " in distributed cache");
		}
		try {
			Set<UserIdentityInterface> credentials = fromEncryptedString(encrypted);
			if (logger.isDebugEnabled()) {
				logger.debug("Found identities after unencrypting for key " + key);
			}
			return new CachedCredentials(key, credentials);
		} catch (IOException e) {
			logger.error("Error deserializing encrypted identities", e);
			// I/O errors while decrypting or deserializing are rethrown as
			// AuthenticationException, as the interface declares.
			throw new AuthenticationException("Error deserializing encrypted identities", e);
		}
	}

	@Override
	public void makeCurrent(CachedCredentials credentials) throws AuthenticationException {
		String key = credentials.getKey();
		// Credentials built without a key are stored under the key of the current session.
		if (null == key) {
			key = getKey();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Making credentials with size "
					+ credentials.getCredentials().size() + " current in distributed cache");
		}
		try {
			// The whole set is serialized again and replaces any string stored earlier under this
			// key.
			String encrypted = toEncryptedString(credentials.getCredentials());
			credentialCache.put(key, encrypted);
			if (logger.isDebugEnabled()) {
				logger.debug("Added encrypted credentials for key " + key);
			}
		} catch (IOException e) {
			logger.error("Error serializing encrypted identities", e);
			throw new AuthenticationException(
					"Error serializing encrypted identities", e);
		}
	}
}
