/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.util;

/** Names of metadata objects. */
public final class Names {

	private static final String INVALID = "/\\";

	private Names() {
	}

	/** The name with the characters that object names may not hold replaced by '_'. */
	public static String mapNameToOMRObjectName(String name) {
		StringBuilder mapped = new StringBuilder(name.length());
		for (char c : name.toCharArray()) {
			mapped.append(INVALID.indexOf(c) >= 0 || Character.isISOControl(c) ? '_' : c);
		}
		return mapped.toString().trim();
	}

	/** Whether the name is a valid object name: not empty (unless allowed), no slashes, no control characters, no outer blanks. */
	public static boolean validateOMRObjectName(String name, boolean allowEmpty) {
		if (name == null || name.isEmpty()) {
			return allowEmpty;
		}
		return mapNameToOMRObjectName(name).equals(name);
	}
}
