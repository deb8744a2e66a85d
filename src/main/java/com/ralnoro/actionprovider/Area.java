package com.ralnoro.actionprovider;

/**
 * An area of a viewer in which actions are offered, such as "COLUMN_HEADER_AREA".
 */
public class Area {
	private final String areaType;

	public Area(String areaType) {
		this.areaType = areaType;
	}

	public String getAreaType() {
		return areaType;
	}

	@Override
	public String toString() {
		return areaType;
	}
}
