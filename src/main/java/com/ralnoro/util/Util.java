package com.ralnoro.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Small helpers shared by the page components.
 */
public class Util {
	private static final AtomicLong counter = new AtomicLong();

	private Util() {
	}

	/** Returns a number not returned before in this run. */
	public static long getNumber() {
		return counter.incrementAndGet();
	}

	/** Returns a name made of the prefix and a number not used before, such as "gv12". */
	public static String getName(String prefix) {
		return prefix + getNumber();
	}
}
