package com.ralnoro.framework.commons.holders;

/**
 * Holds the name of the client application that the current thread works for. The three getters
 * return the same name.
 */
public final class ClientApplicationNameHolder {

	private static final ThreadLocal<String> NAME = new InheritableThreadLocal<String>();

	private ClientApplicationNameHolder() {
	}

	public static void set(String name) {
		NAME.set(name);
	}

	public static void clear() {
		NAME.remove();
	}

	public static String get() {
		return NAME.get();
	}

	public static String getName() {
		return NAME.get();
	}

	public static String getBaseApplicationName() {
		return NAME.get();
	}
}
