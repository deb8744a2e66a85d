/*
 * STAND-IN for the toolkit's GL renderer (see GlElement): keeps the values its properties give.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.ColorProperty;
import com.ralnoro.graphics.util.gtk.NumericProperty;

/** A line from (beginX, beginY) to (endX, endY). */
public class LineSegment extends GlElement
{
  public final NumericProperty beginX = new NumericProperty();
  public final NumericProperty beginY = new NumericProperty();
  public final NumericProperty endX = new NumericProperty();
  public final NumericProperty endY = new NumericProperty();
  public final ColorProperty color = new ColorProperty();
  public final NumericProperty linePattern = new NumericProperty();
  public final NumericProperty lineWidth = one();

  public LineSegment()
  {
    super("beginX", "beginY", "endX", "endY");
  }
}
