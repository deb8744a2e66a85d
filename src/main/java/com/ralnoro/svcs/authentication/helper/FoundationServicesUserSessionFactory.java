/*
 * Declares how callers obtain a local session or user context, either from a given Spring
 * SecurityContext or without one, each optionally for a version string, and how they release a
 * session directly or through its user.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import org.springframework.security.core.context.SecurityContext;

public interface FoundationServicesUserSessionFactory {

	SessionContextInterface getLocalSession(SecurityContext sc);

	SessionContextInterface getLocalSession(SecurityContext sc, String version);

	UserContextInterface getLocalUser(SecurityContext sc);

	UserContextInterface getLocalUser(SecurityContext sc, String version);
	
	SessionContextInterface getLocalSession();

	SessionContextInterface getLocalSession(String version);

	UserContextInterface getLocalUser();

	UserContextInterface getLocalUser(String version);

	void releaseLocalSession(SessionContextInterface session);

	void releaseLocalSessionForUser(UserContextInterface user);
}
