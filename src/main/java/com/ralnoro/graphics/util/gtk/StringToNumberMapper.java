package com.ralnoro.graphics.util.gtk;

/**
 * Maps a string input to the numbers that a StringToNumberMap gives for its values.
 */
public class StringToNumberMapper extends NumericMapper
{
  private StringToNumberMap map;

  public void setMap(StringToNumberMap map)
  {
    this.map = map;
  }

  public double getValue(int index) throws MissingValueException
  {
    if (map == null)
      throw new MissingValueException();
    return map.getValue(input.getString(index));
  }
}
