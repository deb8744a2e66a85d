package com.ralnoro.svcs.commons.util;

/**
 * Told about the entries put into and removed from an eventing map.
 */
public interface EventingMapListener<K, V> {

	void entryAdded(EventingMapEvent<K, V> event);

	void entryRemoved(EventingMapEvent<K, V> event);
}
