/* Stand-in for the platform's foundation services: an in-memory session service. */
package com.ralnoro.services.session;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.user.UserContextInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionService implements SessionServiceInterface {

	private final Map<String, SessionContext> sessions = new ConcurrentHashMap<String, SessionContext>();

	@Override
	public SessionContextInterface newSessionContext(UserContextInterface user) throws InitializationException {
		if (null == user) {
			throw new InitializationException("A session needs a user");
		}
		SessionContext session = new SessionContext(this, user);
		sessions.put(session.getEntityKey(), session);
		return session;
	}

	@Override
	public SessionContextInterface getSessionContext(String entityKey) {
		return sessions.get(entityKey);
	}

	void remove(String entityKey) {
		sessions.remove(entityKey);
	}
}
