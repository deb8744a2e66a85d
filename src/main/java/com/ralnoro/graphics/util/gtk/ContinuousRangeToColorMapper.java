/*
 * Reads the input at an index as a number and colors it through its map.
 */
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * Maps a numeric input to a color through a ContinuousRangeToColorMap.
 */
public class ContinuousRangeToColorMapper extends ColorMapper
{
  private ContinuousRangeToColorMap map = new ContinuousRangeToColorMap();

  public void setMap(ContinuousRangeToColorMap map)
  {
    this.map = map;
  }

  public Color getValue(int index) throws MissingValueException
  {
    double v;
    try
    {
      v = input.getNumber(index);
    }
    catch (MissingValueException e)
    {
      // A missing or non-numeric input becomes NaN, so the map decides between its replacement
      // color and a MissingValueException.
      v = Double.NaN;
    }
    return map.getValue(v);
  }
}
