/*
 * Holds a font and color for text, defaulting to 12-point plain SansSerif in black; the setters
 * store whatever they are given, null included.
 */
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;
import java.awt.Font;

/**
 * The font and color of a text element.
 */
public class TextStyle
{
  private Font font = new Font("SansSerif", Font.PLAIN, 12);
  private Color color = Color.black;

  public Font getFont()
  {
    return font;
  }

  public void setFont(Font font)
  {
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
}
