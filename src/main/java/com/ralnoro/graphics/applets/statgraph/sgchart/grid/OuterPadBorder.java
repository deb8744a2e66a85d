package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import javax.swing.border.EmptyBorder;

/**
 * Empty padding around a trellis plot. As the outermost border of a TrellisPlot it marks space
 * that the plot's background does not fill.
 */
public class OuterPadBorder extends EmptyBorder {
  private static final long serialVersionUID = 1L;

  public OuterPadBorder(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }
}
