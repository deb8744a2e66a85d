/*
 * STAND-IN for the toolkit's GL renderer: the translation and scale of an element.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.NumericProperty;

public class Transform
{
  public final NumericProperty translateX = new NumericProperty();
  public final NumericProperty translateY = new NumericProperty();
  public final NumericProperty scaleX = new NumericProperty(1);
  public final NumericProperty scaleY = new NumericProperty(1);
}
