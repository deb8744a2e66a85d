package com.ralnoro.framework.commons.holders;

/**
 * Holds whether the current thread's caller allows public users; null leaves the answer to the
 * application's settings.
 */
public final class PublicUserPolicyHolder {

	private static final ThreadLocal<Boolean> ALLOWS = new ThreadLocal<Boolean>();

	private PublicUserPolicyHolder() {
	}

	public static void setAllowsPublicUsers(Boolean allows) {
		ALLOWS.set(allows);
	}

	public static Boolean getAllowsPublicUsers() {
		return ALLOWS.get();
	}

	public static void clear() {
		ALLOWS.remove();
	}
}
