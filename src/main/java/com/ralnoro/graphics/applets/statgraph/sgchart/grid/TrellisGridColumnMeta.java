/*
 * Per-column settings for the grid: an axis and a grid label for the top and bottom sides, using
 * codes 1 and 3, plus one scroll bar with its side and a flag telling whether cell margins are
 * ignored. Codes for other sides are ignored on add and give null on get.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;

public class TrellisGridColumnMeta extends TrellisGridRowColumnMeta {
  protected Component tAxis;
  protected Component bAxis;
  protected Component scrollBar;
  protected Component tGridLabel, bGridLabel;
  protected int sbPosition;
  protected boolean cellMarginIgnored;

  // positions: 1 = top, 3 = bottom
  public Component getAxis(int position) { 
    switch (position) {
      case 1 : return tAxis;
      case 3 : return bAxis;
      default : return null;
    }
  }
  
  public void addAxis(int position, Component axis) {
    switch (position) {
      case 1 : tAxis = axis; break;
      case 3 : bAxis = axis; break;
      default : break;
    }
  }

  public void removeAxis(int position) {
    switch (position) {
      case 1 : tAxis = null; break;
      case 3 : bAxis = null; break;
      default : break;
    }
  }
  
  public Component getScrollBar() {return scrollBar;}
  
  /**
   * Only codes 1 and 3 take effect. Any other pos leaves the scroll bar, its position and the flag
   * unchanged.
   */
  public void addScrollBar(int pos, Component sbar, boolean ignoreCellMargin) {
    switch (pos) {
    case 1 :
    case 3 : sbPosition = pos; scrollBar = sbar;
                        cellMarginIgnored = ignoreCellMargin; break;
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
      case 1 : tGridLabel = gridLabel; break;
      case 3 : bGridLabel = gridLabel; break;
      default : break;
    }
  }
  
  public Component getGridLabel(int position) {
    switch (position) {
      case 1 : return tGridLabel;
      case 3 : return bGridLabel;
      default : return null;
    }
  }
}
