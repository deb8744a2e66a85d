/*
 * STAND-IN for the toolkit's GL renderer: one value of an element as it was drawn.
 */
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.Element;

import java.util.Map;

public class DrawnValue
{
  public final Element element;
  public final int index;
  public final Map<String, Object> values;
  final double[] bounds;

  DrawnValue(Element element, int index, Map<String, Object> values, double[] bounds)
  {
    this.element = element;
    this.index = index;
    this.values = values;
    this.bounds = bounds;
  }

  public Object get(String property)
  {
    return values.get(property);
  }

  public double getNumber(String property)
  {
    return ((Number) values.get(property)).doubleValue();
  }

  public String toString()
  {
    return element.getClass().getSimpleName() + "[" + index + "]" + values;
  }
}
