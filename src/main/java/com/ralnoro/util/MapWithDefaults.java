package com.ralnoro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map that falls back on a map of defaults for the keys it does not hold itself.
 */
public class MapWithDefaults extends HashMap<Object, Object> {
	private static final long serialVersionUID = 1L;
	private Map<?, ?> defaultMap;

	public void setDefaultMap(Map<?, ?> defaultMap) {
		this.defaultMap = defaultMap;
	}

	@Override
	public Object get(Object key) {
		if (!super.containsKey(key) && defaultMap != null)
			return defaultMap.get(key);
		return super.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(key) || (defaultMap != null && defaultMap.containsKey(key));
	}

	/** @return the map's own entries over the defaults. */
	public Map<Object, Object> getAll() {
		Map<Object, Object> all = new HashMap<>();
		if (defaultMap != null)
			all.putAll(defaultMap);
		all.putAll(this);
		return all;
	}
}
