/*
 * STAND-IN for the toolkit's GL renderer (see GlElement): keeps the values its properties give.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.BooleanProperty;
import com.ralnoro.graphics.util.gtk.ColorProperty;
import com.ralnoro.graphics.util.gtk.NumericProperty;
import com.ralnoro.graphics.util.gtk.StringProperty;

import java.awt.Font;

/** A text drawn at (coordX, coordY) plus the translation. */
public class RasterLabel extends GlElement
{
  public final NumericProperty angle = new NumericProperty();
  public final ColorProperty color = new ColorProperty();
  public final NumericProperty coordX = new NumericProperty();
  public final NumericProperty coordY = new NumericProperty();
  public final StringProperty fontName = new StringProperty();
  public final NumericProperty fontSize = new NumericProperty();
  public final NumericProperty fontStyle = new NumericProperty();
  public final NumericProperty horizontalJustification = new NumericProperty();
  public final NumericProperty verticalJustification = new NumericProperty();
  public final StringProperty string = new StringProperty();
  public final BooleanProperty trimOn = new BooleanProperty();
  public final Transform transform = new Transform();

  private Font font;

  public RasterLabel()
  {
    super("coordX", "coordY", "string");
  }

  public Font getFont() { return font; }
  public void setFont(Font font) { this.font = font; }
}
