/*
 * Lets a cell item report whether synchronization is required and whether labels are rotated or
 * dropped, and rotate or drop every label.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

public interface CellItemSynchronizationInterface {
	
	public boolean isSynchronizationRequired();
	
 	public boolean hasRotatedLabel();
	
	public boolean hasDroppedLabel();
	
	public void rotateAllLabels();
	
	public void dropAllLabels();
}
