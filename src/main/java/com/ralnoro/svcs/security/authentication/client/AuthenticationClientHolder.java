/*
 * Keeps one AuthenticationClient per thread. A thread started later receives its starter's client.
 * clear removes the client for the current thread only.
 */
package com.ralnoro.svcs.security.authentication.client;

/**
 * Holds the authentication client of the current thread.
 */
public final class AuthenticationClientHolder {

	private static final ThreadLocal<AuthenticationClient> CLIENT = new InheritableThreadLocal<AuthenticationClient>();

	private AuthenticationClientHolder() {
	}

	public static AuthenticationClient get() {
		return CLIENT.get();
	}

	public static void set(AuthenticationClient client) {
		CLIENT.set(client);
	}

	public static void clear() {
		CLIENT.remove();
	}
}
