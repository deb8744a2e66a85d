/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.publicobject;

/** The names of public types as they are shown: "StoredProcess" gives "Stored Process". */
public final class PublicTypeUtility {

	private PublicTypeUtility() {
	}

	public static String getLocalizedName(String type) {
		return type == null ? null : type.replaceAll("([a-z])([A-Z])", "$1 $2");
	}

	public static String getLocalizedDescription(String type) {
		return type == null ? null : "Objects of type " + getLocalizedName(type);
	}
}
