package com.ralnoro.svcs.commons.util;

/**
 * An entry put into or removed from an eventing map.
 */
public class EventingMapEvent<K, V> {

	private final EventingMap<K, V> map;

	private final K key;

	private final V value;

	public EventingMapEvent(EventingMap<K, V> map, K key, V value) {
		this.map = map;
		this.key = key;
		this.value = value;
	}

	public EventingMap<K, V> getMap() {
		return map;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
