/*
 * Keeps one SecurityContext, either per thread in a ThreadLocal or in one volatile field shared by
 * all threads, as chosen by setStrategyName. get and set check the mode on every call, so
 * switching modes hides a stored context rather than moving it.
 */
package com.ralnoro.svcs.authentication.client;

/**
 * Holds the platform's security context, per thread ("MODE_THREADLOCAL", the default) or shared by
 * all threads ("MODE_GLOBAL").
 */
public final class SecurityContextHolder {

	public static final String MODE_THREADLOCAL = "MODE_THREADLOCAL";

	public static final String MODE_GLOBAL = "MODE_GLOBAL";

	private static final ThreadLocal<SecurityContext> THREAD_CONTEXT = new ThreadLocal<SecurityContext>();

	private static volatile SecurityContext globalContext;

	/**
	 * False by default, so thread-local storage applies until setStrategyName selects global mode.
	 */
	private static volatile boolean global;

	private SecurityContextHolder() {
	}

	public static void setStrategyName(String strategyName) {
		if (!MODE_GLOBAL.equals(strategyName) && !MODE_THREADLOCAL.equals(strategyName)) {
			throw new IllegalArgumentException("Unknown strategy " + strategyName);
		}
		global = MODE_GLOBAL.equals(strategyName);
	}

	public static SecurityContext get() {
		return global ? globalContext : THREAD_CONTEXT.get();
	}

	public static void set(SecurityContext context) {
		if (global) {
			globalContext = context;
		} else {
			THREAD_CONTEXT.set(context);
		}
	}

	/**
	 * Empties both stores whatever the mode, so a context left in the other mode is dropped too;
	 * remove only clears the calling thread's slot.
	 */
	public static void clear() {
		globalContext = null;
		THREAD_CONTEXT.remove();
	}
}
