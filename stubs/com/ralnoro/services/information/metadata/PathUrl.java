/*
 * Stand-in for the platform's foundation services: the metadata server's path URLs. See README,
 * "Stand-ins in stubs/".
 */
package com.ralnoro.services.information.metadata;

/**
 * A location in the metadata server's folders, its type in parentheses at the end:
 * "/Shared Data/Sales(Report)" has path "/Shared Data/Sales" and type "Report". A folder's
 * location has no type.
 */
public class PathUrl {
	private final String path;
	private final String type;

	public PathUrl(String location) {
		if (location != null && location.endsWith(")") && location.lastIndexOf('(') > 0) {
			int open = location.lastIndexOf('(');
			path = location.substring(0, open);
			type = location.substring(open + 1, location.length() - 1);
		} else {
			path = location;
			type = null;
		}
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	/** The path as it is shown: the location without its type. */
	public String getDisplayPath() {
		return path;
	}
}
