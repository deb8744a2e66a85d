package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Insets;

/**
 * 
 * @exclude
 */
public interface GridLabelInterface {
	/**
	 * Returns margin requested from a component
	 * @return Preferred margin (AWT Insets)
	 */
	Insets getGridLabelMargin();
	
	/**
	 * Checks whether a component has any visible grid label to show
	 * @return true if it has 
	 */
	boolean hasGridLabel();
	
	/**
	 * Sets the maximum width available for the left grid labels.
	 * @param maxWidth Maximum available width
	 */
	void setLeftGridLabelMaxWidth(double maxWidth);
	
	/**
	 * Right-side counterpart of setLeftGridLabelMaxWidth. The width is a double, not an integer
	 * pixel count.
	 */
	void setRightGridLabelMaxWidth(double maxWidth);
	
	/**
	 * Sets the grid label text offsets.
	 */
	void setGridLabelOffsets(int row, int column, int id, int tot);
	
	/**
	 * Adds a grid label entry component.
	 */
	void addGridLabelEntry(Component possibleLabel);
}
