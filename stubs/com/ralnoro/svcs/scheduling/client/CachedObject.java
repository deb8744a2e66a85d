/*
 * Stand-in for the client of the scheduling server's distributed cache, which can't be had here:
 * it reads one entry of a cache that is handed to it as a Map. Members are the ones that the
 * project calls.
 */
package com.ralnoro.svcs.scheduling.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

public class CachedObject {

	private Map<String, Object> cache;
	private String key;
	private Class<?> type = Object.class;
	private boolean singleton;
	private Object value;

	public void setCache(Map<String, Object> cache) {
		this.cache = cache;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setClass(Class<?> type) {
		this.type = type;
	}

	/** A singleton keeps the first value it read; otherwise each call reads the cache again. */
	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}

	/**
	 * The entry under the key, or null when there is none or it is not of the set class. An entry
	 * stored in serialized form (bytes) is read back into its object first.
	 */
	public Object getObject() throws IOException, ClassNotFoundException {
		if (singleton && value != null) {
			return value;
		}
		Object entry = cache.get(key);
		if (entry instanceof byte[]) {
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[])entry))) {
				entry = in.readObject();
			}
		}
		value = type.isInstance(entry) ? entry : null;
		return value;
	}
}
