package com.ralnoro.graphics.data;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;

/**
 * Picks observations of a data filter that lie inside a bounding box, one range per variable.
 */
public interface FilterPickInterface {

	/** @return the last observation inside the box, or -1 */
	public int pickFirst(String[] variables, DataRange[] boundingBox);

	/** @return the observations inside the box, ascending, or null on a bad argument */
	public int[] pickAll(String[] variables, DataRange[] boundingBox);
}
