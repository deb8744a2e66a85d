/*
 * A ConcurrentHashMap that tells its registered listeners about put and remove, giving each
 * listener an event with the key and value. Listeners run on the calling thread, in the order they
 * were added, after the map has already changed.
 */
package com.ralnoro.svcs.commons.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A concurrent map that tells its listeners when an entry is put or removed.
 */
public class EventingMap<K, V> extends ConcurrentHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Copy-on-write, so a listener added during a notification does not disturb the loop that is
	 * already running.
	 */
	private final transient List<EventingMapListener<K, V>> listeners = new CopyOnWriteArrayList<EventingMapListener<K, V>>();

	public void addListener(EventingMapListener<K, V> listener) {
		listeners.add(listener);
	}

	@Override
	public V put(K key, V value) {
		V old = super.put(key, value);
		// The event carries the new value rather than the one it replaced, and it is sent even
		// when the key was already present.
		EventingMapEvent<K, V> event = new EventingMapEvent<K, V>(key, value);
		for (EventingMapListener<K, V> listener : listeners) {
			listener.entryAdded(event);
		}
		return old;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		V old = super.remove(key);
		// Only a removal that found an entry notifies; removing an absent key sends no event.
		if (null != old) {
			EventingMapEvent<K, V> event = new EventingMapEvent<K, V>((K) key, old);
			for (EventingMapListener<K, V> listener : listeners) {
				listener.entryRemoved(event);
			}
		}
		return old;
	}
}
