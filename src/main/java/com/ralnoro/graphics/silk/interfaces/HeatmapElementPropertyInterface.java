package com.ralnoro.graphics.silk.interfaces;

/**
 * Marks the drawing-parameter object of a heat map element. The constants are the property
 * indices of the element's attributes, which an element's properties file names as
 * "HeatmapElementPropertyInterface.FIELD" for ElementInfoReader, and the codes of the tick value
 * positions that setXValues and setYValues take.
 */
public interface HeatmapElementPropertyInterface
{
	public static final int X_VALUES = 1;
	public static final int Y_VALUES = 2;
	public static final int X_GAP = 3;
	public static final int Y_GAP = 4;

	public static final int VALUES_MIDPOINT = 333661;
	public static final int VALUES_LEFT = 333662;
	public static final int VALUES_RIGHT = 333663;
}
