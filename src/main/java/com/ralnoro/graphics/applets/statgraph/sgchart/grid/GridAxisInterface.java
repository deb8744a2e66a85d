/*
 * Axis component of the trellis grid: it negotiates margins, accepts margin listeners, takes
 * bounds, and carries a dimension, a primary flag and a data range.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;

/**
 * @exclude
 */
public interface GridAxisInterface extends MarginInterface, MarginChangeInterface, GridCompInterface {
	void setDimension(byte dimension);
	byte getDimension();
	
	boolean isPrimary();
	void setPrimary(boolean primary);
	
	void setRange(DataRange range);
	DataRange getOutputRange();
}
