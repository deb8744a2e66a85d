package com.ralnoro.framework.commons.holders;

/**
 * Holds the global session identifier of the request that the current thread processes.
 */
public final class SessionHolder {

	private static final ThreadLocal<String> SESSION = new ThreadLocal<String>();

	private SessionHolder() {
	}

	public static void set(String session) {
		SESSION.set(session);
	}

	public static String get() {
		return SESSION.get();
	}

	public static void clear() {
		SESSION.remove();
	}
}
