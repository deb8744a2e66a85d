/*
 * Holds what one grid cell shows: an ordered list of header components, one item, and one optional
 * axis per side. Axes are keyed by the position codes 1 top, 2 left, 3 bottom and 4 right. The
 * cell is not itself a Component, so its bounds are plain stored numbers that layout code sets and
 * reads back. setVisible passes visibility on to every part the cell holds.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

public class TrellisGridCell implements TrellisConstants {
  protected ArrayList headers = new ArrayList();
  
  protected Component item;
  protected Component tAxis,bAxis,lAxis,rAxis;
  
  protected int x, y, width, height;

  public int getNumHeaders() {return headers.size();}
  public Component getHeader(int index) {return (Component) headers.get(index);}
  /**
   * Inserts at index and shifts later headers down one, so list order is display order.
   */
  public void addHeader(int index, Component comp) {headers.add(index, comp);}
  public void removeHeader(int index) {headers.remove(index);}

  // positions: 1 = top, 2 = left, 3 = bottom, 4 = right
  public Component getAxis(int position) { 
    switch (position) {
      case 1 : return tAxis;
      case 2 : return lAxis;
      case 3 : return bAxis;
      case 4 : return rAxis;
      // Unknown positions return null here and are ignored by addAxis and removeAxis.
      default : return null;
    }
  }
  
  public void addAxis(int position, Component axis) {
    switch (position) {
      case 1 : tAxis = axis; break;
      case 2 : lAxis = axis; break;
      case 3 : bAxis = axis; break;
      case 4 : rAxis = axis; break;
      default : break;
    }
  }

  public void removeAxis(int position) {
    switch (position) {
      case 1 : tAxis = null; break;
      case 2 : lAxis = null; break;
      case 3 : bAxis = null; break;
      case 4 : rAxis = null; break;
      default : break;
    }
  }
  
  /**
   * True only when an item is set and implements CellItemInterface; callers check this before
   * casting.
   */
  public boolean isCellItem() {
    return item != null 
      && item instanceof CellItemInterface;
  }
  
  public boolean isMarginsAlignedCellItem() {
    if (! isCellItem()) return false;
    else return ((CellItemInterface)item).getMarginsAligned();
  }
  
  public Component getItem() {return item;}
  
  public void addItem(Component item) {this.item = item;}
  
  public void removeItem() {item = null;}
  
  public void setBounds(int x, int y, int width, int height) {
    this.x = x; this.y = y; 
    this.width = width;
    this.height = height;
  }
  
  public Rectangle getBounds() {
    // Returns a new Rectangle on each call, so changing it does not move the cell.
    return new Rectangle(x, y, width, height);
  }
  
  public void setVisible(boolean visible) {
    if (item != null)
      item.setVisible(visible);
    if (tAxis != null)
      tAxis.setVisible(visible);
    if (bAxis != null)
      bAxis.setVisible(visible);
    if (lAxis != null)
      lAxis.setVisible(visible);
    if (rAxis != null)
      rAxis.setVisible(visible);
    // Null headers are skipped.
    for (int i = 0; i < headers.size(); i++) {
      Component comp = (Component) headers.get(i);
      if (comp != null)
        comp.setVisible(visible);
    }
  }
  
}
