package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.svcs.authentication.client.LoginPreservingAuthenticationToken;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class LoginHelper {
	private static final Logger logger = LogManager.getLogger(LoginHelper.class);

	/**
	 * @return The current login, or null if no authentication available
	 */
	public static String getCurrentLogin() {
		// Uses the thread's current context. If that is a LazySpringSecurityContext, this call
		// triggers its authentication.
		return getLoginForContext(SecurityContextHolder.getContext());
	}

	/**
	 * @param securityContext
	 * @return The login for the given <code>securityContext</code>, or null if
	 *         no authentication has been set.
	 */
	public static String getLoginForContext(SecurityContext securityContext) {
		return getLoginForAuthentication(securityContext.getAuthentication());
	}

	/**
	 * @param authentication
	 * @return The login for the given <code>authentication</code>, or null if
	 *         <code>authentication</code> is null
	 */
	public static String getLoginForAuthentication(Authentication authentication) {
		if (null == authentication) {
			logger.debug("Null authentication, returning null");
			return null;
		}
		// Default for other token types. The branches below replace it for types that keep the
		// original login.
		String userid = authentication.getName();
		if (authentication instanceof CasAuthenticationToken) {
			logger.debug("Found CasAuthenticationToken for login");
			CasAuthenticationToken token = (CasAuthenticationToken) authentication;
			// For CAS the name comes from the assertion's principal, not from the token's own
			// name.
			userid = token.getAssertion().getPrincipal().getName();
		} else if (authentication instanceof LoginPreservingAuthenticationToken) {
			logger.debug("Found LoginPreservingAuthenticationToken for login");
			LoginPreservingAuthenticationToken token = (LoginPreservingAuthenticationToken) authentication;
			// The login entered at sign-in, which can differ from the UserDetails name.
			userid = token.getLoginId();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Found login '" + userid + "'");
		}
		return userid;
	}

}
