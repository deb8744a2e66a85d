package com.ralnoro.svcs.commons.util;

/**
 * A listener that ignores every event; subclasses override what they need.
 */
public class EventingMapListenerAdapter<K, V> implements EventingMapListener<K, V> {

	@Override
	public void entryAdded(EventingMapEvent<K, V> event) {
	}

	@Override
	public void entryRemoved(EventingMapEvent<K, V> event) {
	}
}
