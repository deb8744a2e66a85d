package com.ralnoro.servlet.tbeans.features.dnd;

/**
 * A named zone of a component (such as its rows or its column headers) for drag and drop.
 */
public class Zone {
	private final String name;

	public Zone(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
