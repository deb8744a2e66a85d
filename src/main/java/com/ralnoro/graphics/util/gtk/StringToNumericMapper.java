/*
 * Turns a string at an input index, or any other value, into a number by looking it up in a
 * StringToNumericMap, and passes that map's output range, stride and unique count through
 * unchanged.
 */
package com.ralnoro.graphics.util.gtk;

/**
 * Maps a string input (usually a variable's formatted values) to positions through a
 * StringToNumericMap.
 */
public class StringToNumericMapper extends NumericMapper
{
  private StringToNumericMap map;

  public void setMap(StringToNumericMap map)
  {
    this.map = map;
  }

  public double getValue(int index) throws MissingValueException
  {
    return getValue((Object) input.getString(index));
  }

  public double getValue(Object value) throws MissingValueException
  {
    // Without a map every lookup reports a missing value, but the range getters below call the map
    // directly, so setMap must come first.
    if (map == null)
      throw new MissingValueException();
    return map.getValue(value);
  }

  public double getOutputMin()
  {
    return map.getOutputMin();
  }

  public double getOutputMax()
  {
    return map.getOutputMax();
  }

  public double getStrideValue()
  {
    return map.getStrideValue();
  }

  public int getUniqueValueCount()
  {
    return map.getUniqueValueCount();
  }
}
