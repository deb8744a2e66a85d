/*
 * Per-row settings for the grid: an axis and a grid label for the left and right sides, using
 * codes 2 and 4, plus one scroll bar with its side and a flag telling whether cell margins are
 * ignored. Codes for other sides are ignored on add and give null on get.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;

public class TrellisGridRowMeta extends TrellisGridRowColumnMeta {
  protected Component lAxis;
  protected Component rAxis;
  protected Component scrollBar;
  protected Component lGridLabel, rGridLabel;  
  protected int sbPosition;
  protected boolean cellMarginIgnored;

  // positions: 2 = left, 4 = right
  public Component getAxis(int position) { 
    switch (position) {
      case 2 : return lAxis;
      case 4 : return rAxis;
      default : return null;
    }
  }
  
  public void addAxis(int position, Component axis) {
    switch (position) {
      case 2 : lAxis = axis; break;
      case 4 : rAxis = axis; break;
      default : break;
    }
  }

  public void removeAxis(int position) {
    switch (position) {
      case 2 : lAxis = null; break;
      case 4 : rAxis = null; break;
      default : break;
    }
  }

  public Component getScrollBar() {return scrollBar;}
  
  /**
   * Only codes 2 and 4 take effect. Any other pos leaves the scroll bar, its position and the flag
   * unchanged.
   */
  public void addScrollBar(int pos, Component sbar, boolean ignoreCellMargin) {
    switch (pos) {
    case 2 : 
    case 4 : sbPosition = pos; scrollBar = sbar;
    cellMarginIgnored = ignoreCellMargin;break;
    }
  }
  /**
   * Clears only the component; the stored position and flag stay as they were.
   */
  public void removeScrollBar() {scrollBar = null;}
  
  public int getScrollBarPosition() {return sbPosition;}
  public boolean isCellMarginIgnored() {return cellMarginIgnored;}

  public void addGridLabel(int position, Component gridLabel) {
    switch (position) {
      case 2 : lGridLabel = gridLabel; break;
      case 4 : rGridLabel = gridLabel; break;
      default : break;
    }
  }
  
  public Component getGridLabel(int position) {
    switch (position) {
      case 2 : return lGridLabel;
      case 4 : return rGridLabel;
      default : return null;
    }
  }
}
