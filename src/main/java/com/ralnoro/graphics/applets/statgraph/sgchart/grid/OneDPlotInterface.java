package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

/**
 * A cell item that may show its data along one side only, such as a one-dimensional strip. With
 * "PREFERRED" row or column weights, its row or column takes the size it prefers on the side
 * without data.
 * 
 * @exclude
 */
public interface OneDPlotInterface {
	boolean isOneDimensional();

	/**
	 * True when the data runs along the horizontal side, so the size on the data-less side is a
	 * height.
	 */
	boolean isDataOnHorizontalSide();

	int getPreferredSizeOnDataLessSide();
}
