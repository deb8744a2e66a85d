package com.ralnoro.actionprovider;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of reusable objects. getObj hands out a pooled object, or a new one from createNewObj
 * when the pool is empty; returnObj takes an object back after sanitize, as long as the pool
 * accepts its class and holds fewer than its maximum size.
 */
public abstract class AbstractPool {
	private final String name;
	private final List<Object> free = new ArrayList<>();
	private int maxSize = 10;
	private long requests;
	private long reused;
	private long refused;

	protected AbstractPool(String name) {
		this.name = name;
	}

	public synchronized void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized int getMaxSize() {
		return maxSize;
	}

	/** @return the number of objects waiting in the pool. */
	public synchronized int size() {
		return free.size();
	}

	public synchronized Object getObj() {
		requests++;
		if (!free.isEmpty()) {
			reused++;
			return free.remove(free.size() - 1);
		}
		return createNewObj();
	}

	public synchronized void returnObj(Object obj) {
		// An object already in the pool is not taken twice, or two callers would share it.
		if (!isClassAcceptable(obj) || free.size() >= maxSize || free.stream().anyMatch(o -> o == obj)) {
			refused++;
			return;
		}
		sanitize(obj);
		free.add(obj);
	}

	protected abstract Object createNewObj();

	protected abstract boolean isClassAcceptable(Object obj);

	protected abstract void sanitize(Object obj);

	@Override
	public synchronized String toString() {
		return name + ": size(" + free.size() + "), max(" + maxSize + "), requests(" + requests
				+ "), reused(" + reused + "), refused(" + refused + ")";
	}
}
