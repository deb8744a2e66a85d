package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRangeInterface;

/**
 * A cell item with two scales per dimension: primary (left or bottom) and secondary (right or
 * top).
 * 
 * @exclude
 */
public interface CellItemInterface2 extends CellItemInterface {
	DataRangeInterface getRangeSource(byte dim, boolean primary);

	void setRange(byte dim, boolean primary, DataRange range);
}
