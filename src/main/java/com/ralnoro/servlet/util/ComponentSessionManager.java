package com.ralnoro.servlet.util;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The page components of a session, by id, so that later requests (AJAX calls, partial
 * refreshes, image requests) find the component that wrote the page.
 */
public class ComponentSessionManager extends HashMap<Object, Object> {
	private static final long serialVersionUID = 1L;
	private static final String SESSION_KEY = ComponentSessionManager.class.getName();

	/** @return the session's manager, made on first use. */
	public static ComponentSessionManager getSessionManager(HttpServletRequest request) {
		HttpSession session = request.getSession();
		synchronized (session) {
			ComponentSessionManager manager = (ComponentSessionManager) session.getAttribute(SESSION_KEY);
			if (manager == null) {
				manager = new ComponentSessionManager();
				session.setAttribute(SESSION_KEY, manager);
			}
			return manager;
		}
	}

	@Override
	public synchronized Object get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		return super.remove(key);
	}
}
