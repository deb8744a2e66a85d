/*
 * STAND-IN for the toolkit's GL renderer (see GlElement): keeps the values its properties give.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.BooleanProperty;
import com.ralnoro.graphics.util.gtk.ColorProperty;
import com.ralnoro.graphics.util.gtk.NumericProperty;

import java.util.Map;

/** A rectangle of size sizeX by sizeY centred at coordX, coordY. */
public class Rectangle extends GlElement
{
  public final ColorProperty color = new ColorProperty();
  public final NumericProperty coordX = new NumericProperty();
  public final NumericProperty coordY = new NumericProperty();
  public final NumericProperty sizeX = new NumericProperty();
  public final NumericProperty sizeY = new NumericProperty();
  public final ColorProperty edgeColor = new ColorProperty();
  public final BooleanProperty edgeOn = new BooleanProperty();
  public final NumericProperty edgePattern = new NumericProperty();
  public final NumericProperty edgeWidth = one();
  public final BooleanProperty fillOn = new BooleanProperty();

  public Rectangle()
  {
    super("coordX", "coordY", "sizeX", "sizeY");
  }

  protected double[] getBounds(Map<String, Object> v)
  {
    double w = num(v, "sizeX");
    double h = num(v, "sizeY");
    return new double[] { num(v, "coordX") - w / 2, num(v, "coordY") - h / 2, w, h };
  }

  public void set2D(boolean twoD) { }
}
