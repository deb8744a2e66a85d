package com.ralnoro.graphics.util.ods.visual;

import java.awt.Color;

/**
 * A color stop of a ColorRamp at a value between 0 and 1.
 */
public class ColorBreakPoint
{
  public double value;
  public Color color;

  public ColorBreakPoint(double value, Color color)
  {
    this.value = value;
    this.color = color;
  }
}
