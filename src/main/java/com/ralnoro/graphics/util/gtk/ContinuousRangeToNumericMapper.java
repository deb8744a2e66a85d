package com.ralnoro.graphics.util.gtk;

/**
 * Maps a numeric input through a ContinuousRangeToNumericMap. Until a map is set the mapper has
 * its own; the range setters change whichever map is in use.
 */
public class ContinuousRangeToNumericMapper extends NumericMapper
{
  private ContinuousRangeToNumericMap map = new ContinuousRangeToNumericMap();

  public void setMap(ContinuousRangeToNumericMap map)
  {
    this.map = map;
  }

  public double getValue(int index) throws MissingValueException
  {
    double v = input.getNumber(index);
    if (Double.isNaN(v))
      throw new MissingValueException();
    return map.getValue(v);
  }

  /**
   * Maps a data value directly, without the input.
   */
  public double getValue(double value)
  {
    return map.getValue(value);
  }

  public double getInputMin()
  {
    return map.getInputMin();
  }

  public void setInputMin(double v)
  {
    map.setInputMin(v);
  }

  public double getInputMax()
  {
    return map.getInputMax();
  }

  public void setInputMax(double v)
  {
    map.setInputMax(v);
  }

  public double getOutputMin()
  {
    return map.getOutputMin();
  }

  public void setOutputMin(double v)
  {
    map.setOutputMin(v);
  }

  public double getOutputMax()
  {
    return map.getOutputMax();
  }

  public void setOutputMax(double v)
  {
    map.setOutputMax(v);
  }
}
