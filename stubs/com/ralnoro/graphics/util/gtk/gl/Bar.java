/*
 * STAND-IN for the toolkit's GL renderer (see GlElement): keeps the values its properties give.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.BooleanProperty;
import com.ralnoro.graphics.util.gtk.ColorProperty;
import com.ralnoro.graphics.util.gtk.NumericProperty;

import java.awt.Image;
import java.util.Map;

/**
 * A bar centred at position along the category axis, thickness wide, running from startValue to
 * endValue along the response axis (vertical bars when verticalOn).
 */
public class Bar extends GlElement
{
  public final ColorProperty color1 = new ColorProperty();
  public final ColorProperty color2 = new ColorProperty();
  public final ColorProperty edgeColor = new ColorProperty();
  public final BooleanProperty edgeOn = new BooleanProperty();
  public final NumericProperty edgePattern = new NumericProperty();
  public final NumericProperty edgeWidth = one();
  public final NumericProperty startValue = new NumericProperty();
  public final NumericProperty endValue = new NumericProperty();
  public final NumericProperty position = new NumericProperty();
  public final NumericProperty thickness = one();
  public final BooleanProperty fillOn = new BooleanProperty();
  public final BooleanProperty gradientOn = new BooleanProperty();
  public final BooleanProperty highlightOn = new BooleanProperty();
  public final ColorProperty trendLineColor = new ColorProperty();
  public final BooleanProperty trendLineInitialOn = new BooleanProperty();
  public final NumericProperty trendLineInitialX = new NumericProperty();
  public final NumericProperty trendLineInitialY = new NumericProperty();
  public final BooleanProperty trendLineOn = new BooleanProperty();
  public final NumericProperty trendLinePattern = new NumericProperty();
  public final NumericProperty trendLineType = new NumericProperty();
  public final NumericProperty trendLineWidth = one();
  public final BooleanProperty verticalOn = new BooleanProperty();

  public Bar()
  {
    super("position", "startValue", "endValue");
  }

  protected double[] getBounds(Map<String, Object> v)
  {
    double t = num(v, "thickness");
    double lo = Math.min(num(v, "startValue"), num(v, "endValue"));
    double len = Math.abs(num(v, "endValue") - num(v, "startValue"));
    if (Boolean.TRUE.equals(v.get("verticalOn")))
      return new double[] { num(v, "position") - t / 2, lo, t, len };
    return new double[] { lo, num(v, "position") - t / 2, len, t };
  }

  public void setDPIScaleFactor(float f) { }
  public void setPixelBenderImages(Image[] images) { }
  public void setSkin(Image image) { }
  public void setSkinType(int type) { }
  public void setSkipMissingOnTrendLine(boolean skip) { }
  public void setTwoD(boolean twoD) { }
}
