package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import com.ralnoro.graphics.util.SASLinePatterns;

import java.awt.Color;

/**
 * The look of a line: color, width and line pattern (a number of SASLinePatterns, -1 when unset).
 * The stipple pattern and factor follow the line pattern unless they are set.
 */
public class LineAttrs
{
  private Color color;
  private int width = 1;
  private int linePattern = -1;
  private Integer stipplePattern;
  private Integer stippleFactor;

  public LineAttrs()
  {
  }

  public LineAttrs(LineAttrs attrs)
  {
    color = attrs.color;
    width = attrs.width;
    linePattern = attrs.linePattern;
    stipplePattern = attrs.stipplePattern;
    stippleFactor = attrs.stippleFactor;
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

  /** A null pattern leaves the pattern unset. */
  public void setLinePattern(Integer linePattern)
  {
    this.linePattern = (linePattern == null) ? -1 : linePattern.intValue();
  }

  /** Sets the pattern by its name, such as "Solid"; an unknown name leaves it unset. */
  public void setPatternName(String name)
  {
    linePattern = SASLinePatterns.getPattern(name);
  }

  public int getStipplePattern()
  {
    return (stipplePattern != null) ? stipplePattern.intValue()
                                    : SASLinePatterns.getStipplePattern(Math.max(linePattern, 0));
  }

  public void setStipplePattern(int stipplePattern)
  {
    this.stipplePattern = Integer.valueOf(stipplePattern);
  }

  public int getStippleFactor()
  {
    return (stippleFactor != null) ? stippleFactor.intValue()
                                   : SASLinePatterns.getStippleFactor(Math.max(linePattern, 0));
  }

  public void setStippleFactor(int stippleFactor)
  {
    this.stippleFactor = Integer.valueOf(stippleFactor);
  }
}
