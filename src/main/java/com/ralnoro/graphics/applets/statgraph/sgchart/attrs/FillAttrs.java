package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import java.awt.Color;

/**
 * The fill of an area: its color and transparency (0 opaque to 1 clear; -1.0 means unset).
 */
public class FillAttrs
{
  private Color color;
  private double transparency = -1.0;

  public FillAttrs()
  {
  }

  public FillAttrs(Color color, double transparency)
  {
    this.color = color;
    this.transparency = transparency;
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
