package com.ralnoro.svcs.commons.util;

/**
 * An entry put into or removed from an eventing map.
 */
public class EventingMapEvent<K, V> {

	private final K key;

	private final V value;

	public EventingMapEvent(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
