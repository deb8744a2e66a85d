/*
 * Exercises the per-session identity cache. CredentialCacheManagerImpl keys entries by the current
 * session from SessionHolder, FixedKeyCredentialCacheManager by a session id given to it, and both
 * reach the same entry for the same session. The second test has UserSessionFactory wrap a user in
 * a proxy. Before selected identity calls, the proxy replaces the user's non-primary identities
 * with those in the session's entry.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.framework.commons.holders.SessionHolder;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.authentication.client.AuthenticationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The per-session identity cache: identities stored encrypted under the encrypted session key, read
 * back, and synchronized into a user context before its identity methods run.
 */
class CredentialCacheTest {

	/**
	 * One map backs every manager in a test, so entries written by one manager are visible to the
	 * others.
	 */
	private final Map<String, String> cache = new HashMap<String, String>();

	@AfterEach
	void clearSession() {
		// SessionHolder is set through static methods, so a session id left set would leak into
		// the next test.
		SessionHolder.clear();
	}

	private static Set<UserIdentityInterface> identities(SimpleUserIdentity... ids) {
		return new HashSet<UserIdentityInterface>(List.of(ids));
	}

	@Test
	void identitiesAreStoredEncryptedPerSessionAndReadBack() throws Exception {
		SessionHolder.set("session-1");
		CredentialCacheManagerImpl manager = new CredentialCacheManagerImpl(cache);
		// A session with no entry yet yields an empty set together with the key its entry will
		// use.
		CachedCredentials empty = manager.getCurrent();
		assertTrue(empty.getCredentials().isEmpty());

		SimpleUserIdentity oracle = new SimpleUserIdentity("scott", "tiger", "OracleAuth");
		oracle.setSticky(true);
		oracle.setResolvedUserName("scott@db");
		// Writing back under the key from getCurrent stores the identity in that session's entry.
		manager.makeCurrent(new CachedCredentials(empty.getKey(), identities(oracle)));

		assertEquals(Collections.singleton(empty.getKey()), cache.keySet());
		// The key is derived from the session id rather than being the id itself, and the stored
		// text does not show the user name in the clear.
		assertNotEquals("session-1", empty.getKey());
		assertFalse(cache.get(empty.getKey()).contains("scott"));
		// the fixed-key manager for the same session reads the same entry
		Set<UserIdentityInterface> back = new FixedKeyCredentialCacheManager(cache, "session-1").getCurrent().getCredentials();
		// The fixed-key manager derives the same key from session-1, and the sticky flag and
		// resolved name survive the round trip.
		assertEquals(identities(oracle), back);
		SimpleUserIdentity read = (SimpleUserIdentity) back.iterator().next();
		assertTrue(read.isSticky());
		assertEquals("scott@db", read.getResolvedUserName());
		assertTrue(new FixedKeyCredentialCacheManager(cache, "session-2").getCurrent().getCredentials().isEmpty());

		SessionHolder.clear();
		// The session-bound manager needs a current session and fails without one, rather than
		// returning empty credentials.
		assertThrows(AuthenticationException.class, manager::getCurrent);
	}

	@Test
	void theIdentityProxySynchronizesTheUserWithTheCacheBeforeIdentityCalls() throws Exception {
		UserService userService = new UserService();
		userService.setAccounts(Collections.singletonMap("alice", "Alice-Password1"));
		UserContextInterface user = userService.newUser("alice", "Alice-Password1", "DefaultAuth");
		UserSessionFactory factory = new UserSessionFactory();
		factory.setIdentityCache(cache);
		assertTrue(user == factory.attachProxy(user), "no session, no proxy");
		SessionHolder.set("session-7");
		UserContextInterface proxy = factory.attachProxy(user);
		// Writes session-7's entry directly; the credentials below carry a null key yet are still
		// stored there, as the proxy reads show.
		CredentialCacheManager sessionCache = new FixedKeyCredentialCacheManager(cache, "session-7");
		UserIdentityInterface primary = user.getIdentities().get(0);
		SimpleUserIdentity a = new SimpleUserIdentity("a", "pa", "A");
		SimpleUserIdentity b = new SimpleUserIdentity("b", "pb", "B");
		SimpleUserIdentity c = new SimpleUserIdentity("c", "pc", "C");

		sessionCache.makeCurrent(new CachedCredentials(null, identities(a, b)));
		assertEquals(Set.of(primary, a, b), new HashSet<UserIdentityInterface>(proxy.getIdentities()));
		sessionCache.makeCurrent(new CachedCredentials(null, identities(b, c)));
		// Identity a drops out, so synchronizing replaces the cached identities while keeping the
		// user's primary one.
		assertEquals(Set.of(primary, b, c), new HashSet<UserIdentityInterface>(proxy.getIdentities()));
		// methods outside the configured names do not synchronize
		sessionCache.makeCurrent(new CachedCredentials(null, identities()));
		proxy.getName();
		// The empty entry has not been applied yet, so the user still holds primary, b and c.
		assertEquals(3, user.getIdentities().size());
		// This call synchronizes first, so domain C is already gone and only the primary identity
		// remains.
		assertEquals(null, proxy.getIdentityByDomain("C"));
		assertEquals(List.of(primary), proxy.getIdentities());
	}
}
