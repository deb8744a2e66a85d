/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information.metadata;

/** The location of a public object. */
public class PathUrl {

	private final String displayPath;

	public PathUrl(String displayPath) {
		this.displayPath = displayPath;
	}

	public String getDisplayPath() {
		return displayPath;
	}
}
