package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * Maps a string input to the color a StringToColorMap gives for it; a value without a color is
 * missing.
 */
public class StringToColorMapper extends ColorMapper
{
  private StringToColorMap map;

  public void setMap(StringToColorMap map)
  {
    this.map = map;
  }

  public Color getValue(int index) throws MissingValueException
  {
    Color c = (map == null) ? null : map.getValue(input.getString(index));
    if (c == null)
      throw new MissingValueException();
    return c;
  }
}
