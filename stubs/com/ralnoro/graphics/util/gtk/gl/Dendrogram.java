/*
 * STAND-IN for the toolkit's GL renderer (see GlElement): keeps the values its properties give.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.ColorProperty;
import com.ralnoro.graphics.util.gtk.NumericProperty;

/**
 * The links of a dendrogram: for each node a connector from (coordX, coordY) to its parent at
 * (parentX, parentY), drawn according to the orientation and connect type.
 */
public class Dendrogram extends GlElement
{
  public final ColorProperty color = new ColorProperty();
  public final NumericProperty coordX = new NumericProperty();
  public final NumericProperty coordY = new NumericProperty();
  public final NumericProperty parentX = new NumericProperty();
  public final NumericProperty parentY = new NumericProperty();
  public final NumericProperty linePattern = new NumericProperty();
  public final NumericProperty lineWidth = one();

  private int orientation = 1;
  private int connectType = 0;

  public Dendrogram()
  {
    super("coordX", "coordY", "parentX", "parentY");
  }

  public int getOrientation() { return orientation; }
  public void setOrientation(int orientation) { this.orientation = orientation; }
  public int getConnectType() { return connectType; }
  public void setConnectType(int connectType) { this.connectType = connectType; }
}
