/*
 * Extends CellItemInterface2 with rectangles for the front and back faces of an item, giving one
 * outer region and two inner regions per face.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Rectangle;

public interface ExtrudedCellItemInterface extends CellItemInterface2 {
	Rectangle getFrontFaceOuterRegion();
	
	Rectangle getBackFaceOuterRegion();
	
	Rectangle getFrontFaceInnerRegion();
	
	Rectangle getBackFaceInnerRegion();
	
	Rectangle getFrontFaceInnerRegion2();
	
	Rectangle getBackFaceInnerRegion2();
}
