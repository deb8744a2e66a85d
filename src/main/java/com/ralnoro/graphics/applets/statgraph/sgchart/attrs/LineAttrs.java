package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import com.ralnoro.graphics.util.SASLinePatterns;

import java.awt.Color;

/**
 * How a line is drawn: color, width and line pattern (a pattern number of SASLinePatterns, 0 the
 * default solid line). The stipple pattern and factor that the renderer takes follow the line
 * pattern, unless they were set.
 */
public class LineAttrs
{
  private Color color = Color.black;
  private int width = 1;
  private int linePattern = 0;
  private Integer stipplePattern = null;
  private Integer stippleFactor = null;

  public LineAttrs()
  {
  }

  public LineAttrs(LineAttrs src)
  {
    color = src.color;
    width = src.width;
    linePattern = src.linePattern;
    stipplePattern = src.stipplePattern;
    stippleFactor = src.stippleFactor;
  }

  public Color getColor()
  {
    return color;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public int getWidth()
  {
    return width;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public int getLinePattern()
  {
    return linePattern;
  }

  /**
   * A null pattern, as a map gives for a value it lacks, leaves the pattern as it is.
   */
  public void setLinePattern(Integer pattern)
  {
    if (pattern != null)
      linePattern = pattern.intValue();
  }

  /**
   * Sets the pattern by its name, such as "Solid" or "Dash3Dot1"; an unknown name leaves it as
   * it is.
   */
  public void setPatternName(String name)
  {
    int pattern = SASLinePatterns.getPattern(name);
    if (pattern >= 0)
      linePattern = pattern;
  }

  public int getStipplePattern()
  {
    return stipplePattern != null ? stipplePattern.intValue() : SASLinePatterns.getStipplePattern(linePattern);
  }

  public void setStipplePattern(int pattern)
  {
    stipplePattern = Integer.valueOf(pattern);
  }

  public int getStippleFactor()
  {
    return stippleFactor != null ? stippleFactor.intValue() : (int) SASLinePatterns.getStippleFactor(linePattern);
  }

  public void setStippleFactor(int factor)
  {
    stippleFactor = Integer.valueOf(factor);
  }
}
