package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.authentication.client.LoginPreservingAuthenticationToken;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.cas.web.authentication.ServiceAuthenticationDetails;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * A Spring SecurityContext implementation that only lazily gets an 
 * authenticated authentication object when one is requested.
 * 
 * The context may be constructed with either an Authentication Manager
 * or a UserDetailsService, although the UserDetailsService is just there
 * to support deprecated non-CAS use cases.
 * 
 * When serialized, it is replaced by the underlying security context.
 */
class LazySpringSecurityContext implements SecurityContext, Serializable {
	private static final Logger logger = LogManager
			.getLogger(LazySpringSecurityContext.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The real context, built on first use. It stays null until then, and is reset to null when a
	 * periodic CAS check fails.
	 */
	SecurityContext sc;

	private final String loginId;
	private String password;
	private UserDetailsService userDetailsService;
	private AuthenticationManager authenticationManager;
	private AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource;
	/**
	 * True while this thread is authenticating. Synchronized methods are reentrant, so a nested
	 * call from the same thread gets past the lock and must be stopped here.
	 */
	private boolean initializing;
	/**
	 * Time of the last build or CAS check. With intervalCheck 60000, a context built at t=0 is
	 * rechecked on the first access after t=60000.
	 */
	private long lastAccessed;
	private long intervalCheck;
	private UserContextInterface trustedUserContext;

	/**
	 * Deprecated non-CAS variant that obtains the user from a
	 * UserDetailsService.
	 * 
	 * @param loginId
	 *            The username of the user
	 * @param userDetailsService
	 *            The service used to load the user details
	 */
	@Deprecated
	LazySpringSecurityContext(
			AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource,
			String loginId, UserDetailsService userDetailsService) {
		// The authenticationManager stays null, so getSecurityContext always takes the
		// UserDetailsService path. The warning names the application when it is known.
		String appName = ClientApplicationNameHolder.get();
		String message = "Creating a lazy non-CAS SecurityContext.";
		if (null != appName) {
			message += " Offending application appears to be '" + appName + "'.";
		}
		logger.warn(message);
		this.loginId = loginId;
		this.userDetailsService = userDetailsService;
		this.authenticationDetailsSource = authenticationDetailsSource;
	}

	/**
	 * Create a lazy security context with the given username and password and
	 * a <code>AuthenticationManager</code>.
	 * 
	 * @param loginId
	 *            The username of the user
	 * @param password
	 *            The password of the user
	 * @param authenticationManager
	 *            The <code>AuthenticationManager</code> used to create the
	 *            Authentication.
	 * @param intervalCheck
	 *            The milliseconds between periodic checks of the validity of
	 *            the current authentication.
	 */
	LazySpringSecurityContext(
			AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource,
			String loginId, String password,
			AuthenticationManager authenticationManager, long intervalCheck) {
		// A non-null password means getCredential uses it directly and never requests a one-time
		// password.
		this.loginId = loginId;
		this.password = password;
		this.authenticationManager = authenticationManager;
		this.intervalCheck = intervalCheck;
		this.authenticationDetailsSource = authenticationDetailsSource;
	}

	/**
	 * Create a lazy security context that obtains a one-time password for the
	 * user from a trusted user context.
	 * 
	 * @param loginId
	 *            The username for the authenticated user.
	 * @param trustedUserContext
	 *            The trusted user context used to generate a one-time
	 *            password.
	 * @param authenticationManager
	 *            The AuthenticationManager to use for generating new
	 *            authentications.
	 * @param intervalCheck
	 *            The milliseconds between periodic checks of the validity of
	 *            the current authentication.
	 * @param userDetailsService
	 *            A service used as a fallback when no one-time password can
	 *            be obtained.
	 */
	LazySpringSecurityContext(
			AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource,
			String loginId, UserContextInterface trustedUserContext,
			AuthenticationManager authenticationManager, long intervalCheck,
			UserDetailsService userDetailsService) {
		// The password is null, so getCredential goes to the trusted context. If no one-time
		// password can be obtained, userDetailsService is used, when it was given.
		this(authenticationDetailsSource, loginId, (String) null,
				authenticationManager, intervalCheck);
		this.trustedUserContext = trustedUserContext;
		this.userDetailsService = userDetailsService;
	}

	/**
	 * Tries the stored password first, then a one-time password from the trusted context, else
	 * returns null. Null also covers a failed generation. A null loginId throws.
	 */
	private UserIdentityInterface getCredential() {
		if (null == loginId) {
			throw new NullPointerException("Login ID cannot be null");
		}
		if (null != password) {
			return new SimpleUserIdentity(loginId, password, null);
		} else if (null != trustedUserContext) {
			try {
				return trustedUserContext.getAuthServer().generatePassword(
						loginId);
			} catch (ServiceException e) {
				logger.warn("Could not generate OTP for " + loginId, e);
				return null;
			} catch (RemoteException e) {
				logger.warn("Could not generate OTP for " + loginId, e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the cached context, rechecking a CAS login at most once per intervalCheck. Returns
	 * null only while this thread is already building the context.
	 */
	private synchronized SecurityContext getSecurityContextWithAuthManager() {
		// This avoids a recursive call if getAuthentication() is called by the
		// container, but does not protect against all forms of recursion
		if (initializing) {
			return null;
		}
		if (sc != null) {
			long elapsed = System.currentTimeMillis() - lastAccessed;
			if (elapsed > intervalCheck) {
				Authentication existingToken = sc.getAuthentication();
				// Only CAS tokens are revalidated. For other tokens lastAccessed is not advanced,
				// so only this type test repeats after the interval and the context is kept.
				if (existingToken instanceof CasAuthenticationToken) {
					CasAuthenticationToken token = (CasAuthenticationToken) existingToken;
					// Drop the context if no proxy ticket can be obtained any more
					if (token.getAssertion().getPrincipal()
							.getProxyTicketFor("http://LazySecurityContext") == null) {
						sc = null;
					}
					// Advanced even when the context was dropped; the rebuild below sets it again.
					lastAccessed = System.currentTimeMillis();
				}
			}
		}
		if (sc == null) {
			UserIdentityInterface user = getCredential();
			if (null == user) {
				if (null != userDetailsService) {
					logger
							.warn("Username and password not provided and could not obtain OTP, falling back to deprecated non-CAS authentication");
					return getSecurityContextWithUserDetailsService();
				} else {
					throw new IllegalStateException(
							"Username and password not provided, could not obtain OTP, and UserDetailsService not provided.");
				}
			}
			// Set only after the credential is obtained, so the fallback above runs without this
			// guard.
			initializing = true;
			try {
				sc = SpringSecurityContextFactory
						.newAuthenticatedSecurityContext(user.getPrincipal()
								.toString(), user.getCredential().toString(),
								authenticationManager,
								authenticationDetailsSource);
				lastAccessed = System.currentTimeMillis();
			} finally {
				// Cleared even when authentication throws, so sc stays null and the next call
				// retries.
				initializing = false;
			}
		}
		return sc;
	}

	/**
	 * If an authenticationManager has not been provided, lazily replaces itself
	 * with an authenticated version of the actual security context. This
	 * operation is done once and then the resulting security context is cached.
	 * 
	 * @return the real security context obtained using the UserDetailsService
	 */
	private synchronized SecurityContext getSecurityContextWithUserDetailsService() {
		if (sc != null) {
			return sc;
		}

		// Set up the preliminary context to support the call to the
		// UserDetailsService
		String credentials = UUID.randomUUID().toString();
		UsernamePasswordAuthenticationToken preAuthToken = new UsernamePasswordAuthenticationToken(
				loginId, credentials, Collections.emptySet());
		SecurityContext scBefore = SecurityContextHolder.getContext();
		SecurityContext preAuthSC = new SecurityContextImpl();
		preAuthSC.setAuthentication(preAuthToken);
		// The service may read the current context while loading the user, so the login is
		// installed there temporarily.
		SecurityContextHolder.setContext(preAuthSC);

		UserDetails userDetails;
		try {
			userDetails = userDetailsService.loadUserByUsername(loginId);
		} finally {
			// Restore the previous context of this thread
			SecurityContextHolder.setContext(scBefore);
		}

		// Generate a final authentication token using the random credentials.
		Authentication authToken = new LoginPreservingAuthenticationToken(
				userDetails, credentials, userDetails.getAuthorities(), loginId);
		sc = new SecurityContextImpl();
		sc.setAuthentication(authToken);
		return sc;
	}

	/**
	 * A present AuthenticationManager always wins. A UserDetailsService given alongside it serves
	 * only as the fallback.
	 */
	private synchronized SecurityContext getSecurityContext() {
		if (authenticationManager != null) {
			return getSecurityContextWithAuthManager();
		} else {
			return getSecurityContextWithUserDetailsService();
		}
	}

	/**
	 * Triggers the lazy authentication if it has not happened yet.
	 */
	@Override
	public Authentication getAuthentication() {
		SecurityContext sc = getSecurityContext();
		return sc == null ? null : sc.getAuthentication();
	}

	@Override
	public void setAuthentication(Authentication authentication) {
		// Forces the lazy build first, so the given authentication replaces the freshly built one.
		SecurityContext sc = getSecurityContext();
		if (null == sc) {
			throw new RuntimeException(
					"LazySecurityContext is being initialized.  Can't set the Authentication object on it.");
		}
		sc.setAuthentication(authentication);
	}

	/**
	 * Writes the built context instead of this wrapper, so the password and services are not
	 * serialized. If the context was never built, null is written.
	 */
	private Object writeReplace() throws ObjectStreamException {
		return sc;
	}

}
