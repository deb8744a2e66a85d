package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Insets;

/**
 * What a row or a column of the grid shares: its header before the grid (left or top), its
 * header after it (right or bottom), and the margins that the layout aligns across its cells.
 * The margins are live objects that the layout changes in place.
 */
public class TrellisGridRowColumnMeta {
  protected Component header;
  protected Component header2;
  protected Insets outerMargin = new Insets(0, 0, 0, 0);
  protected Insets innerMargin = new Insets(0, 0, 0, 0);
  protected Insets innerMargin2 = new Insets(0, 0, 0, 0);

  public Component getHeader() {return header;}
  public void addHeader(Component comp) {header = comp;}
  public void removeHeader() {header = null;}

  public Component getHeader2() {return header2;}
  public void addHeader2(Component comp) {header2 = comp;}
  public void removeHeader2() {header2 = null;}

  public Insets getOuterMargin() {return outerMargin;}
  public Insets getInnerMargin() {return innerMargin;}
  public Insets getInnerMargin2() {return innerMargin2;}

  /**
   * Sets every margin back to zero, keeping the same Insets objects.
   */
  public void resetMargins() {
    outerMargin.set(0, 0, 0, 0);
    innerMargin.set(0, 0, 0, 0);
    innerMargin2.set(0, 0, 0, 0);
  }
}
