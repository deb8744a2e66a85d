package com.ralnoro.graphics.util.gtk;

import java.awt.Color;
import java.util.HashMap;

/**
 * Maps each string value (a group) to its color.
 */
public class StringToColorMap implements ColorMap
{
  private final HashMap<String, Color> colors = new HashMap<String, Color>();

  public void add(String value, Color color)
  {
    colors.put(value, color);
  }

  /**
   * @return the color of value, or null when it has none
   */
  public Color getValue(String value)
  {
    return colors.get(value);
  }
}
