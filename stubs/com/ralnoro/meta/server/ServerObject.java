/*
 * Stand-in for the metadata server: part of a small working in-memory replacement of the metadata
 * server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A metadata object: its id (repository short id, a dot, object id), type, attributes and associations. */
public final class ServerObject {

	private final String id;
	private final String type;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> associations = new LinkedHashMap<String, List<String>>();

	public ServerObject(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public ServerObject setAttribute(String name, String value) {
		attributes.put(name, value);
		return this;
	}

	/** The ids of the associated objects under the association's name (never null). */
	public List<String> getAssociation(String name) {
		List<String> ids = associations.get(name);
		if (ids == null) {
			ids = new ArrayList<String>();
			associations.put(name, ids);
		}
		return ids;
	}

	public Map<String, List<String>> getAssociations() {
		return associations;
	}

	public ServerObject associate(String name, String targetId) {
		if (!getAssociation(name).contains(targetId)) {
			getAssociation(name).add(targetId);
		}
		return this;
	}

	public ServerObject copy() {
		ServerObject copy = new ServerObject(id, type);
		copy.attributes.putAll(attributes);
		for (Map.Entry<String, List<String>> entry : associations.entrySet()) {
			copy.associations.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
		}
		return copy;
	}
}
