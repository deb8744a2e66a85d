/*
 * Declares alignment settings for grid layouts: separate fractional flags for horizontal and
 * vertical alignment, an integer auto-align strategy alongside the constants NONE, LEAST_OVERLAP
 * and LARGEST_EMPTY, and an array of preferred location strings.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

/**
 * This interface is used for grid layouts that require alignment.
 */

public interface CellAlignmentInterface {
	public static final int NONE = 0;
	
	public static final int LEAST_OVERLAP = 1;
	
	public static final int LARGEST_EMPTY = 2;
	
	public boolean isFractionalHAlignment();
	
	public void setFractionalHAlignment(boolean fractional);
	
	public boolean isFractionalVAlignment();
	
	public void setFractionalVAlignment(boolean fractional);
	
	public int getAutoAlignStartegy(); 
	
	public void setAutoAlignStrategy(int strategy); 
	
	public String[] getPreferredLocations();
	
	public void setPreferredLocations(String[] locations);
	
}
