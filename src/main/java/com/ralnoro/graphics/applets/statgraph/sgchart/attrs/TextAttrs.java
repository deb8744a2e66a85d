/*
 * Holds a text's color and font, by default black 10-point plain SansSerif; the two-argument
 * constructor and the setters store what they are given, so a null replaces a default.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import java.awt.Color;
import java.awt.Font;

/**
 * The look of a text: color and font.
 */
public class TextAttrs
{
  private Color color = Color.black;
  private Font font = new Font("SansSerif", Font.PLAIN, 10);

  public TextAttrs()
  {
  }

  public TextAttrs(Color color, Font font)
  {
    this.color = color;
    this.font = font;
  }

  public Color getColor()
  {
    return color;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public Font getFont()
  {
    return font;
  }

  public void setFont(Font font)
  {
    this.font = font;
  }
}
