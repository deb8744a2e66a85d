/*
 * Exposes the center, left and right Swing components of an entry, plus a read/write flag for
 * whether the center sits on the graph.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import javax.swing.JComponent;

public interface ComplexEntryInterface {

	  public JComponent getCenterComponent();
	  
	  public JComponent getLeftComponent();
	  
	  public JComponent getRightComponent();
	  
	  public boolean isCenterOnGraph();
	  
	  public void setCenterOnGraph(boolean centerOnGraph);
	  
}
