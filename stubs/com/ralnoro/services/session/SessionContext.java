/*
 * Stand-in for the platform's foundation services: an in-memory session. Destroying it tells every
 * attribute that is a RemoteSessionContextStateChangedListener, and destroys its user.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.SessionBinding;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionContext implements SessionContextInterface {

	private final String entityKey = UUID.randomUUID().toString();
	private final UserContextInterface user;
	private final SessionService service;
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	private final Set<Object> locks = ConcurrentHashMap.newKeySet();
	private volatile boolean timeoutDisabled;
	private volatile boolean destroyed;

	SessionContext(SessionService service, UserContextInterface user) {
		this.service = service;
		this.user = user;
		if (user instanceof SessionBinding) {
			((SessionBinding) user).setSessionContext(this);
		}
	}

	@Override
	public UserContextInterface getUserContext() {
		return user;
	}

	@Override
	public String getEntityKey() {
		return entityKey;
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		checkAlive();
		attributes.put(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public Object lock(String applicationName) {
		checkAlive();
		Object lock = applicationName + "#" + UUID.randomUUID();
		locks.add(lock);
		return lock;
	}

	@Override
	public void unlock(Object lock) {
		checkAlive();
		if (!locks.remove(lock)) {
			throw new IllegalArgumentException("Unknown lock " + lock);
		}
	}

	public boolean isLocked() {
		return !locks.isEmpty();
	}

	@Override
	public void setTimeoutDisabled(boolean disabled) {
		timeoutDisabled = disabled;
	}

	public boolean isTimeoutDisabled() {
		return timeoutDisabled;
	}

	@Override
	public boolean isDestroyPending() {
		return destroyed;
	}

	@Override
	public void destroy() throws LockingException {
		checkAlive();
		if (!locks.isEmpty()) {
			throw new LockingException("Session " + entityKey + " is locked by " + locks);
		}
		destroyed = true;
		service.remove(entityKey);
		SessionContextStateChangedEvent event = new SessionContextStateChangedEvent(this,
				SessionContextStateChangedEvent.DESTROYED);
		for (Object value : new ArrayList<Object>(attributes.values())) {
			if (value instanceof RemoteSessionContextStateChangedListener) {
				try {
					((RemoteSessionContextStateChangedListener) value).contextStateChanged(event);
				} catch (Exception e) {
					// a listener that fails does not stop the others
				}
			}
		}
		if (user instanceof UserContext) {
			((UserContext) user).destroy();
		}
	}

	private void checkAlive() {
		if (destroyed) {
			throw new IllegalStateException("Session " + entityKey + " has been destroyed");
		}
	}
}
