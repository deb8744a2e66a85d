/*
 * Holds marker settings without checking them; the three-argument constructor sets color, shape
 * and size and leaves weight and transparency at -1, and shape has no setter, so only construction
 * sets it.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import java.awt.Color;

/**
 * The look of a marker: color, shape, size, edge weight and transparency; negative numbers mean
 * unset.
 */
public class MarkerAttrs
{
  private Color color;
  private int shape = -1;
  private int size = -1;
  private int weight = -1;
  /**
   * -1.0 marks the value as unset, so a reader must check for a negative value before using it as
   * a transparency.
   */
  private double transparency = -1.0;

  public MarkerAttrs()
  {
  }

  public MarkerAttrs(Color color, int shape, int size)
  {
    this.color = color;
    this.shape = shape;
    this.size = size;
  }

  public Color getColor()
  {
    return color;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public int getShape()
  {
    return shape;
  }

  public int getSize()
  {
    return size;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public int getWeight()
  {
    return weight;
  }

  public void setWeight(int weight)
  {
    this.weight = weight;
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
