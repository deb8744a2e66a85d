/*
 * Stand-in for the metadata server: part of a small working in-memory replacement of the metadata
 * server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.server;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** A repository registered on the server, with its metadata objects keyed by id. */
public final class ServerRepository {

	/** The repository manager's id; repository ids are this prefix, a dot and a short id. */
	public static final String PREFIX = "A0000001.";

	/** The repository manager's own id. */
	public static final String MANAGER_ID = PREFIX + "A0000001";

	/** The format of the server's repositories; a repository is registered in the one before. */
	public static final String FORMAT = "15";

	private final String id;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Map<String, ServerObject> objects = new LinkedHashMap<String, ServerObject>();
	private int nextObject = 1;

	public ServerRepository(String id, String name, String type, String path) {
		this.id = id;
		attributes.put("Name", name);
		attributes.put("RepositoryType", type);
		attributes.put("Path", path);
		attributes.put("Desc", "");
		attributes.put("Engine", "BASE");
		attributes.put("Options", "");
		attributes.put("Access", "0");
		attributes.put("RepositoryFormat", "14");
		attributes.put("CurrentAccess", "ONLINE");
		attributes.put("Created", Long.toString(new Date().getTime()));
		attributes.put("Updated", attributes.get("Created"));
	}

	public String getId() {
		return id;
	}

	public String getShortId() {
		return id.substring(PREFIX.length());
	}

	public String getName() {
		return attributes.get("Name");
	}

	public String getType() {
		return attributes.get("RepositoryType");
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public Map<String, ServerObject> getObjects() {
		return objects;
	}

	/** Adds an object of the type with a new id; the caller sets its attributes and associations. */
	public ServerObject newObject(String type) {
		String objectId;
		do {
			objectId = getShortId() + "." + String.format("%s%06X", type.substring(0, 2).toUpperCase(), nextObject++);
		} while (objects.containsKey(objectId));
		ServerObject object = new ServerObject(objectId, type);
		objects.put(objectId, object);
		return object;
	}

	public ServerRepository copy() {
		ServerRepository copy = new ServerRepository(id, getName(), getType(), attributes.get("Path"));
		copy.attributes.putAll(attributes);
		for (ServerObject object : objects.values()) {
			copy.objects.put(object.getId(), object.copy());
		}
		copy.nextObject = nextObject;
		return copy;
	}
}
