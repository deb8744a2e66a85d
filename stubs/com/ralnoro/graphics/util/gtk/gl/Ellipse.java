/*
 * STAND-IN for the toolkit's GL renderer (see GlElement): keeps the values its properties give.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.BooleanProperty;
import com.ralnoro.graphics.util.gtk.ColorProperty;
import com.ralnoro.graphics.util.gtk.NumericProperty;

import java.awt.Image;
import java.util.Map;

/** An ellipse of radii xRadius * scaleX and yRadius * scaleY centred at the translation. */
public class Ellipse extends GlElement
{
  public final ColorProperty color = new ColorProperty();
  public final ColorProperty edgeColor = new ColorProperty();
  public final BooleanProperty edgeOn = new BooleanProperty();
  public final BooleanProperty fillOn = new BooleanProperty();
  public final ColorProperty fillPatternColor = new ColorProperty();
  public final BooleanProperty fillPatternOn = new BooleanProperty();
  public final NumericProperty fillPatternScaleFactor = one();
  public final NumericProperty fillPatternType = new NumericProperty();
  public final NumericProperty fillPatternWidth = new NumericProperty();
  public final BooleanProperty highlightOn = new BooleanProperty();
  public final NumericProperty lineWidth = one();
  public final NumericProperty stippleFactor = new NumericProperty();
  public final NumericProperty stipplePattern = new NumericProperty();
  public final NumericProperty xRadius = one();
  public final NumericProperty yRadius = one();
  public final Transform transform = new Transform();

  private boolean highlightOnly;
  private int highlightWidth = 1;

  public Ellipse()
  {
    super("transform.translateX", "transform.translateY", "transform.scaleX", "transform.scaleY");
  }

  protected double[] getBounds(Map<String, Object> v)
  {
    double rx = num(v, "xRadius") * num(v, "transform.scaleX");
    double ry = num(v, "yRadius") * num(v, "transform.scaleY");
    return new double[] { num(v, "transform.translateX") - rx, num(v, "transform.translateY") - ry, 2 * rx, 2 * ry };
  }

  public void setHighlightOnly(boolean b) { highlightOnly = b; }
  public void setHighlightWidth(int w) { highlightWidth = w; }
  public void setStippleScaleFactor(double f) { }
  public void setDPIScaleFactor(float f) { }
  public void setPixelBenderImages(Image[] images) { }
  public void setSkin(Image image) { }
  public void setSkinType(int type) { }
}
