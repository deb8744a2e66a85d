package com.ralnoro.actionprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that an action provider keeps between requests, such as the attribute values of
 * a command. Pooled by ActionProviderStoredPropertiesPool.
 */
public class StoredProperties {
	private final Map<String, Object> properties;

	public StoredProperties(int initialSize) {
		properties = new HashMap<>(initialSize);
	}

	public Object get(String name) {
		return properties.get(name);
	}

	public void put(String name, Object value) {
		properties.put(name, value);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void reset() {
		properties.clear();
	}
}
