package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRangeInterface;

/**
 * A plot placed in a trellis cell. Its margins are aligned with the other cells, and the ranges
 * of its data are linked across cells through range sources.
 * 
 * @exclude
 */
public interface CellItemInterface extends MarginInterface, MarginChangeInterface, GridCompInterface {
	/**
	 * Whether the margins of this item take part in the alignment between cells.
	 */
	boolean getMarginsAligned();

	/**
	 * Returns the source of the data range of a dimension (1 x, 2 y); index 0 and 1 select the
	 * first and second source. Null when the item has none.
	 */
	DataRangeInterface getRangeSource(byte dim, int index);

	/**
	 * Sets the range that the item shows along a dimension for the source of that index.
	 */
	void setRange(byte dim, int index, DataRange range);
}
