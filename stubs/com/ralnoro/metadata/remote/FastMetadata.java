/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An object read in one request: "Id", "MetadataObjectType" and its attributes map to strings, its
 * associations to lists of FastMetadata.
 */
public class FastMetadata extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getAttribute(String name) {
		Object value = get(name);
		return value instanceof String ? (String) value : null;
	}

	/** The associated objects, an empty list for none. */
	@SuppressWarnings("unchecked")
	public List<FastMetadata> getAssociation(String name) {
		Object value = get(name);
		return value instanceof List ? (List<FastMetadata>) value : new ArrayList<FastMetadata>();
	}
}
