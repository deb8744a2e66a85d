/*
 * Keeps local session contexts for callers authenticated through Spring Security and reuses them
 * from a two-level cache. The outer key is the authentication's credentials object, and the inner
 * key is an identifier (a default constant when null) that maps to a session entity key. On a miss
 * it builds a user from recovered credentials or from trustedUserFactory, may wrap it in an
 * identity-caching proxy, and opens and locks a session context. reverseCache maps entity keys
 * back to their cache slot, so a listener attached to each cached session can drop the slot.
 * afterPropertiesSet subscribes to the service ticket map, and removing a ticket there destroys
 * every session cached under that key.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.framework.commons.holders.SessionHolder;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.services.session.LockingException;
import com.ralnoro.services.session.RemoteSessionContextStateChangedListener;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionContextStateChangedEvent;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.commons.util.EventingMap;
import com.ralnoro.svcs.commons.util.EventingMapEvent;
import com.ralnoro.svcs.commons.util.EventingMapListener;
import com.ralnoro.svcs.commons.util.EventingMapListenerAdapter;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.NameMatchMethodPointcutAdvisor;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class UserSessionFactory implements
        FoundationServicesUserSessionFactory, InitializingBean {

	private static final Logger LOGGER = LogManager
	        .getLogger(UserSessionFactory.class);

	/**
	 * Inner-map key used when the identifier is null, so a null identifier and this exact string
	 * share one cached session.
	 */
	public static final String DEFAULT_SESSION_ID = "sas.svcs.userSessionFactory.defaultSession";

	/**
	 * Default application name passed to lock() on every session created through the private
	 * createLocalSession overload.
	 */
	private static final String applicationName = "USER-SESSION-FACTORY-LOCK";

	/**
	 * Attribute name under which the lock object is stored on the session, so destroyLocalSession
	 * can find it and unlock with it.
	 */
	private static final String lockObjectKey = UserSessionFactory.class
	        .getName() + ".lockObjectKey";

	/**
	 * Records the outer cache key and inner identifier a session was saved under; reverseCache
	 * holds these so removal can find the forward entry from only an entity key.
	 */
	private static final class KeyIdentifierPair {

		private Object _key;

		private String _identifier;

		private KeyIdentifierPair(Object key, String identifier) {
			_key = key;
			_identifier = identifier;
		}

		@Override
		public String toString() {
			return "key=" + _key + ",identifier=" + _identifier;
		}

		private Object getKey() {
			return _key;
		}

		private String getIdentifier() {
			return _identifier;
		}

	}

	/**
	 * Outer key is whatever getCredentials() returned, matched by its equals/hashCode; the inner
	 * map goes from identifier to session entity key.
	 */
	ConcurrentMap<Object, ConcurrentMap<String, String>> cache = new ConcurrentHashMap<Object, ConcurrentMap<String, String>>(
	        50);

	/**
	 * Written only after a session wins its slot in cache, and removed by stale lookups and by the
	 * session listener.
	 */
	ConcurrentMap<String, KeyIdentifierPair> reverseCache = new ConcurrentHashMap<String, KeyIdentifierPair>(
	        50);

	TrustedUserFactory trustedUserFactory;

	SessionServiceInterface localSessionService;

	UserServiceInterface localUserService;

	String domain;

	PasswordRecoveryUtil passwordRecoveryUtil;

	/**
	 * When null, attachProxy returns users unproxied.
	 */
	Map<String, String> identityCache;

	ConfigurationServiceInterface configService;

	/**
	 * Only these UserContextInterface method names are routed through the identity interceptor in
	 * attachProxy; all other calls go straight to the target.
	 */
	String[] proxiedUserContextMethods = { "getIdentityByDomain",
	        "getIdentities", "getIdentitiesByDomain",
	        "requestCredentialList", "requestCredentials" };

	String[] proxiedUserContextGetSessionMethods = { "getSessionContext" };

	String[] proxiedSessionContextGetUserMethods = { "getUserContext" };

	EventingMap<Object, Object> serviceTicketMap;

	/**
	 * Registered on serviceTicketMap in afterPropertiesSet. A replacement set before then takes
	 * its place, and ticket removal then reaches removeTicket only if the replacement calls it.
	 */
	EventingMapListener<Object, Object> mapListener = new MapListener();

	/**
	 * One instance is shared by every cached session; it only consults reverseCache, so it needs
	 * no per-session state.
	 */
	RemoteSessionContextStateChangedListener sessionListener = new SessionListener();

	@Resource(name = "sas.svcs.serviceTicketMap")
	public void setServiceTicketMap(
	        EventingMap<Object, Object> serviceTicketMap) {
		this.serviceTicketMap = serviceTicketMap;
	}

	@Autowired
	public void setTrustedUserFactory(TrustedUserFactory trustedUserFactory) {
		this.trustedUserFactory = trustedUserFactory;
	}

	@Autowired
	public void setLocalSessionService(SessionServiceInterface localSessionService) {
		this.localSessionService = localSessionService;
	}

	@Autowired(required = false)
	public void setLocalUserService(UserServiceInterface localUserService) {
		this.localUserService = localUserService;
	}

	/**
	 * The authentication domain to use when logging in users via
	 * {@link com.ralnoro.svcs.authentication.helper.PasswordRecoveryUtil}
	 * 
	 * @param domain
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	@Autowired(required = false)
	public void setPasswordRecoveryUtil(
	        PasswordRecoveryUtil passwordRecoveryUtil) {
		this.passwordRecoveryUtil = passwordRecoveryUtil;
	}

	public void setIdentityCache(Map<String, String> identityCache) {
		this.identityCache = identityCache;
	}

	@Autowired(required = false)
	public void setConfigService(ConfigurationServiceInterface configService) {
		this.configService = configService;
	}

	public void setProxiedUserContextMethodNames(String[] names) {
		this.proxiedUserContextMethods = names;
	}

	public void setProxiedUserContextGetSessionMethodNames(String[] names) {
		this.proxiedUserContextGetSessionMethods = names;
	}

	public void setProxiedSessionContextGetUserMethodNames(String[] names) {
		this.proxiedSessionContextGetUserMethods = names;
	}

	public void setMapListener(EventingMapListener<Object, Object> mapListener) {
		this.mapListener = mapListener;
	}

	UserContextInterface attachProxy(UserContextInterface userContext)
	        throws ServiceException, RemoteException {
		// The proxy's credential cache is keyed by the SessionHolder value, so without one there
		// is nothing to key on and the user is returned as is.
		final String session = SessionHolder.get();
		if (null == session) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Could not attach identity proxy because there was no session in the session holder");
			}
			return userContext;
		}

		if (null == identityCache) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("No identity cache to attach to user context");
			return userContext;
		}

		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Attempting to proxy user context for session "
			        + session);
		CredentialCacheManager cacheManager = new FixedKeyCredentialCacheManager(
		        identityCache, session);
		UserContextIdentityInterceptor identityAdvice = new UserContextIdentityInterceptor(
		        cacheManager, userContext);
		// ProxyFactory built from a target proxies the target's interfaces, which is what makes
		// the cast on return valid.
		ProxyFactory pf = new ProxyFactory(userContext);
		NameMatchMethodPointcutAdvisor advisor = new NameMatchMethodPointcutAdvisor(
		        identityAdvice);
		advisor.setMappedNames(proxiedUserContextMethods);
		pf.addAdvisor(advisor);
		// Freezing stops advice from being added or removed on the proxy after it is handed out.
		pf.setFrozen(true);
		return (UserContextInterface) pf.getProxy();
	}

	/**
	 * Will get a session for the caller
	 */
	@Override
	public SessionContextInterface getLocalSession(SecurityContext securityContext, String identifier) {
		Object key = localSessionService.getClass();
		Authentication authentication = securityContext.getAuthentication();
		// A null authentication fails here with NullPointerException outside the try. Null
		// credentials fail at the synchronized statement and come back wrapped in
		// IllegalStateException.
		key = authentication.getCredentials();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getLocalSession: key=" + key);
		}
		// The lock is on the credentials object's identity, so equal but distinct credential
		// objects do not exclude each other. saveLocalSessionInCache can therefore lose a
		// putIfAbsent race; the loser destroys its new session and recurses, and the retry finds
		// the winner's session.
		try {
			/*
			 * Do session lookup in a block synchronized on key so that only
			 * 1 thread is creating the local session for key.
			 */
			synchronized (key) {
				SessionContextInterface localSession = getLocalSessionFromCache(
				        key, identifier);
				if (localSession == null) {
					localSession = createLocalSession(securityContext);
					if (!saveLocalSessionInCache(localSession, key, identifier)) {
						destroyLocalSession(localSession);
						return getLocalSession(securityContext, identifier);
					}
				}
				return localSession;
			}
		} catch (AuthenticationException e) {
			// Authentication failures pass through unchanged; all other exceptions, including
			// RemoteException and ServiceException, become IllegalStateException.
			throw e;
		} catch (Exception e) {
			// java.rmi.RemoteException
			// com.ralnoro.services.ServiceException
			// com.ralnoro.svcs.authentication.helper.TrustedAuthenticationException
			throw new IllegalStateException("Unable to find local session...", e);
		}
	}

	@Override
	public SessionContextInterface getLocalSession(SecurityContext securityContext) {
		return getLocalSession(securityContext, null);
	}

	/**
	 * Will use the security context in the SecurityContextHolder and the null identifier
	 * @return
	 * @see FoundationServicesUserSessionFactory#getLocalSession(String)
	 */
	@Override
	public SessionContextInterface getLocalSession() {
		return getLocalSession((String) null);
	}

	/**
	 * Will use the security context in the SecurityContextHolder and the given identifier
	 * @param identifier Identifies a session for the given security context when there can
	 *                   be multiple derivative sessions for the same security context
	 * @return
	 * @see FoundationServicesUserSessionFactory#getLocalSession(String)
	 */
	@Override
	public SessionContextInterface getLocalSession(String identifier) {
		SecurityContext external = SecurityContextHolder.getContext();
		// Both a context and an authentication are required because the credentials serve as the
		// cache key.
		if (null == external || null == external.getAuthentication()) {
			throw new IllegalStateException(
			        "SecurityContextHolder is not populated. There must be a SecurityContext "
			                + "in order to create a derivative session/user.");
		}
		return getLocalSession(external, identifier);
	}

	/**
	 * @see FoundationServicesUserSessionFactory#getLocalUser() 
	 */
	@Override
	public UserContextInterface getLocalUser() {
		return this.getLocalUser((String) null);
	}
	
	/**
	 * @see FoundationServicesUserSessionFactory#getLocalUser() 
	 */
	@Override
	public UserContextInterface getLocalUser(String identifier) {
		try {
			// Any failure, including an IllegalStateException already thrown by getLocalSession,
			// is wrapped in another IllegalStateException.
			return getLocalSession(identifier).getUserContext();
		} catch (Exception e) {
			throw new IllegalStateException("Unable to find local user...", e);
		}
	}

	@Override
	public UserContextInterface getLocalUser(SecurityContext securityContext) {
		return this.getLocalUser(securityContext, null);
	}

	@Override
	public UserContextInterface getLocalUser(SecurityContext securityContext, String identifier) {
		try {
			return getLocalSession(securityContext, identifier).getUserContext();
		} catch (Exception e) {
			throw new IllegalStateException("Unable to find local user...", e);
		}
	}

	@Override
	public void releaseLocalSession(SessionContextInterface localSession) {

	}

	@Override
	public void releaseLocalSessionForUser(UserContextInterface localUser) {

	}

	private ConcurrentMap<String, String> getSessions(Object key) {
		// Get first, then putIfAbsent: if another thread inserted a map meanwhile, its map is
		// used, so every thread shares one inner map per key. Emptied inner maps stay in cache
		// until removeTicket drops the key.
		ConcurrentMap<String, String> sessions = cache.get(key);
		if (null == sessions) {
			sessions = new ConcurrentHashMap<String, String>();
			ConcurrentMap<String, String> oldSessions = cache.putIfAbsent(key,
			        sessions);
			if (null != oldSessions) {
				sessions = oldSessions;
			}
		}
		return sessions;
	}

	private SessionContextInterface getLocalSessionFromCache(Object key,
	        String identifier) throws RemoteException {
		ConcurrentMap<String, String> sessionMap = getSessions(key);
		String id = identifier != null ? identifier : DEFAULT_SESSION_ID;
		// A null entity key means nothing was ever saved under this slot or it was cleared.
		String entityKey = sessionMap.get(id);
		if (entityKey == null) {
			// Nothing in cache for key
			return null;
		}

		// The cached value is only an entity key, so the live session is fetched again on every
		// hit.
		SessionContextInterface localSession = localSessionService
		        .getSessionContext(entityKey);
		// A stale entry is removed here, so a new session can be saved under the same slot.
		if (localSession == null || localSession.isDestroyPending()) {
			// Entry in cache expired etc.
			reverseCache.remove(entityKey);
			// The two-argument remove clears the slot only if it still holds this entity key, so a
			// session saved concurrently under the same identifier survives.
			sessionMap.remove(id, entityKey);
			return null;
		}

		if (LOGGER.isDebugEnabled()) {
			KeyIdentifierPair pair = new KeyIdentifierPair(key, id);
			LOGGER.debug("Got session context " + entityKey
			        + " from cache for " + pair);
		}

		return localSession;
	}

	private SessionContextInterface createLocalSession(SecurityContext securityContext)
	        throws java.rmi.RemoteException, com.ralnoro.services.ServiceException,
	        TrustedAuthenticationException {
		return createLocalSession(securityContext,
		        applicationName, lockObjectKey);
	}

	/**
	 * Public so callers can use their own application name and attribute key; such sessions must
	 * be destroyed with the matching lockObjectKey, or the lock object is not found.
	 */
	public SessionContextInterface createLocalSession(SecurityContext securityContext,
	        String applicationName, String lockObjectKey) throws java.rmi.RemoteException, com.ralnoro.services.ServiceException,
	        TrustedAuthenticationException {

		Authentication authentication = securityContext.getAuthentication();
		if (LOGGER.isDebugEnabled()) {
			Object key = authentication.getCredentials();
			LOGGER.debug("Creating new SessionContext for: " + key);
		}

		// Computed even when the password path is taken; only the trustedUserFactory branch uses
		// it.
		String userid = LoginHelper.getLoginForAuthentication(authentication);

		PasswordCredential cred = null;
		if (passwordRecoveryUtil != null) {
			cred = passwordRecoveryUtil
			        .recoverUserNameAndPassword(securityContext);
		}

		UserContextInterface localUser = null;
		try {
			// The password path needs all three of recovered credentials, a local user service and
			// a domain. If any one is missing, the user comes from
			// trustedUserFactory.create(userid).
			if (cred != null && localUserService != null && domain != null) {
				localUser = localUserService.newUser(cred.getUserName(), cred
				        .getPassword(), domain);
			} else {
				localUser = this.trustedUserFactory.create(userid);
			}
		} catch (UserInitializationException e) {
			// Handle the user if the initialization logs us in as the public
			// user.
			localUser = PublicUserHelper
					.handlePublicUser(e, configService, domain);
		}

		// The proxy is attached before the session exists, so the session context is created
		// around the proxied user.
		localUser = attachProxy(localUser);

		SessionContextInterface localSessionContext = localSessionService
		        .newSessionContext(localUser);

		// Lock session context to ensure it stays around and keep the lock
		// object in the session context so it can be unlocked on destroy
		Object lockObject = localSessionContext.lock(applicationName);
		// Once lock() returns, the lock object must be kept; without this attribute
		// destroyLocalSession could not unlock the session.
		localSessionContext.setAttribute(lockObjectKey, lockObject);
		if (LOGGER.isDebugEnabled()) {
			String entityKey = localSessionContext.getEntityKey();
			LOGGER.debug("Added lock " + lockObject
			        + " to session context " + entityKey);
		}

		return localSessionContext;
	}

	private boolean saveLocalSessionInCache(SessionContextInterface localSession, Object key, String identifier)
	        throws RemoteException {
		ConcurrentMap<String, String> sessionMap = getSessions(key);
		String id = identifier != null ? identifier : DEFAULT_SESSION_ID;
		KeyIdentifierPair pair = new KeyIdentifierPair(key, id);
		String entityKey = localSession.getEntityKey();
		// putIfAbsent makes the first saver own the slot. A false return tells getLocalSession to
		// destroy the session it just built and retry.
		String oldEntityKey = sessionMap.putIfAbsent(id, entityKey);
		if (oldEntityKey != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Cache already has session context  for " + pair +
						" with value " + oldEntityKey);
			}
			return false;
		}

		// Need to add to second cache that will allow efficient lookup of key and
		// identifier from sessionContext in
		// removeLocalSessionFromCache
		reverseCache.put(entityKey, pair);

		/*
		 * Listen for session state changes on session, that way when it gets
		 * destroyed, we can remove it from the cache.
		 */
		String randomKey = UUID.randomUUID().toString();
		// The attribute name is a fresh UUID on every save, so adding the listener never
		// overwrites another attribute on the session.
		localSession.setAttribute(randomKey, this.sessionListener);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Added session context " + entityKey
					+ " to cache for " + pair);
		}

		return true;
	}

	private void removeLocalSessionFromCache(SessionContextInterface localSession) throws RemoteException {
		String entityKey = localSession.getEntityKey();
		// remove() returns the pair only once, so duplicate state events for the same session do
		// nothing after the first.
		KeyIdentifierPair pair = reverseCache.remove(entityKey);
		if (pair != null) {

			/*
			 * Get key and identifier used when storing session in cache ensures
			 * we only remove session from cache for the same key and identifier
			 * pair
			 */
			Object key = pair.getKey();
			// cache.get rather than getSessions, so removal never recreates an inner map that
			// removeTicket already dropped.
			ConcurrentMap<String, String> sessionMap = cache.get(key);
			if (sessionMap != null) {
				String identifier = pair.getIdentifier();

				// Remove regardless of the stored session context value
				sessionMap.remove(identifier);
			}
		}
	}

	private void destroyLocalSession(SessionContextInterface localSession) throws RemoteException {
		destroyLocalSession(localSession, lockObjectKey);
	}

	/**
	 * Unlocks the session context using the lock object stored under
	 * lockObjectKey, then destroys it.
	 * @param localSession
	 * @param lockObjectKey
	 * @throws RemoteException
	 */
	public static void destroyLocalSession(SessionContextInterface localSession, String lockObjectKey)
	        throws RemoteException {

		// The entity key is read up front so the log messages can name the session even after it
		// is destroyed.
		String entityKey = localSession.getEntityKey();
		Object lockObject = null;
		// The attribute is removed before unlock, so a second call finds no lock object and skips
		// unlocking. Destroy is still attempted after every unlock outcome handled here; a
		// RemoteException propagates.
		try {
			// Only unlock with the lock object stored in the session attribute
			lockObject = localSession.getAttribute(lockObjectKey);
			if (lockObject != null) {
				// Remove the lock object attribute before unlocking
				localSession.removeAttribute(lockObjectKey);
				localSession.unlock(lockObject);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Removed lock " + lockObject
					        + " from session context " + entityKey);
				}
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Session context "
					        + entityKey + " has already been unlocked");
				}
			}
		} catch (IllegalArgumentException iae) {
			// Thrown by unlock for an unrecognized lock object
			LOGGER.warn("Unrecognized lock object " + lockObject
			        + " for session context " + entityKey, iae);
		} catch (IllegalStateException ise) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Cannot unlock SessionContext "
				        + entityKey + " because it has already been destroyed.");
			}
		}

		try {
			// A LockingException is only logged, so a session still locked by another application
			// stays alive and the caller is not told.
			localSession.destroy();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Destroyed local session " + entityKey);
			}
		} catch (LockingException le) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Cannot destroy SessionContext "
				        + entityKey
				        + " because it is still locked by another application.");
			}

		} catch (IllegalStateException ise) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Cannot destroy SessionContext "
				        + entityKey + " because it has already been destroyed.");
			}
		}
	}

	/**
	 * serviceTicketMap must be injected before this runs; a null map throws NullPointerException
	 * here.
	 */
	public void afterPropertiesSet() throws Exception {

		if (true == LOGGER.isDebugEnabled()) {
			LOGGER.debug("Adding MapListener: " + this.mapListener);
		}
		this.serviceTicketMap.addListener(this.mapListener);
	}

	public void removeTicket(String ticket) {
		// The whole inner map for this key is detached at once; this matches sessions cached by
		// getLocalSession only when their credentials equal the ticket string.
		ConcurrentMap<String, String> sessions = cache.remove(ticket);
		if (true == LOGGER.isDebugEnabled()) {
			LOGGER.debug("entryRemoved: ticket=" + ticket + ", sessions="
			        + sessions);
		}
		if (sessions != null) {
			// reverseCache is not updated here; the loop only destroys sessions that still exist
			// and are not already pending destruction.
			for (String entityKey : sessions.values()) {
				try {
					SessionContextInterface localSessionContext = this.localSessionService
					        .getSessionContext(entityKey);
					if (null != localSessionContext
					        && !localSessionContext.isDestroyPending()) {
						destroyLocalSession(localSessionContext);
					}
				} catch (Throwable t) {
					if (LOGGER.isTraceEnabled()) {
						LOGGER.trace(
						        "Exception attempting to destroy session: "
						                + entityKey, t);
					} else if (LOGGER.isInfoEnabled()) {
						LOGGER.info("Exception attempting to destroy session: "
						        + entityKey);
					}
				}
			}
		}
	}

	private class MapListener extends
	        EventingMapListenerAdapter<Object, Object> {

		public void entryRemoved(EventingMapEvent<Object, Object> event) {
			// The removed key is cast to String, so a non-String key throws ClassCastException.
			removeTicket((String) event.getKey());
		}

	}

	private class SessionListener implements
	        RemoteSessionContextStateChangedListener {

		public void contextStateChanged(SessionContextStateChangedEvent event)
		        throws RemoteException {
			// Only events whose getStateChange() returns 2 clear the cache entry; all other state
			// changes are ignored.
			if (2 == event.getStateChange()) {
				SessionContextInterface localSessionContext = event
				        .getSessionContext();
				if (localSessionContext != null) {
					removeLocalSessionFromCache(localSessionContext);
				}
			}
		}

	}

}
