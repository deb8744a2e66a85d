package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import java.awt.Color;

/**
 * A hatch pattern drawn over a fill. Pattern 0 is none; patterns 1 and up cycle through the four
 * hatch types (1 to 4) and get one unit wider every four patterns.
 */
public class FillPatternAttrs
{
  private int pattern = 0;
  private Color color = Color.black;
  private double transparency = 0;

  /** @return the hatch type of a pattern, 0 for none */
  public static int getPatternType(int pattern)
  {
    return (pattern <= 0) ? 0 : ((pattern - 1) % 4) + 1;
  }

  /** @return the spacing of a pattern's hatch lines */
  public static double getPatternWidth(int pattern)
  {
    return (pattern <= 0) ? 0 : 1 + ((pattern - 1) / 4);
  }

  public int getPattern()
  {
    return pattern;
  }

  public void setPattern(int pattern)
  {
    this.pattern = pattern;
  }

  public Color getColor()
  {
    return color;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public double getTransparency()
  {
    return transparency;
  }

  public void setTransparency(double transparency)
  {
    this.transparency = transparency;
  }
}
