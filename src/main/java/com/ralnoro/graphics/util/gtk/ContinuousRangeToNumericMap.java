package com.ralnoro.graphics.util.gtk;

/**
 * Maps a continuous input range linearly onto an output range, such as data values onto pixel
 * positions. The margin is added to every output. A zero-width input range gives outMin,
 * outMax (zeroRangeOutput 1) or their midpoint (zeroRangeOutput 2).
 */
public class ContinuousRangeToNumericMap implements NumericMap
{
  protected double inMin = 0;
  protected double inMax = 1;
  protected double outMin = 0;
  protected double outMax = 1;
  protected double margin = 0;
  protected int zeroRangeOutput = 0;

  public ContinuousRangeToNumericMap()
  {
  }

  public ContinuousRangeToNumericMap(double inMin, double inMax, double outMin, double outMax)
  {
    this.inMin = inMin;
    this.inMax = inMax;
    this.outMin = outMin;
    this.outMax = outMax;
  }

  public double getValue(double input)
  {
    double range = inMax - inMin;
    if (range == 0)
    {
      switch (zeroRangeOutput)
      {
      case 1:
        return outMax + margin;
      case 2:
        return 0.5 * (outMin + outMax) + margin;
      default:
        return outMin + margin;
      }
    }
    return outMin + (input - inMin) / range * (outMax - outMin) + margin;
  }

  public double getInputMin()
  {
    return inMin;
  }

  public void setInputMin(double inMin)
  {
    this.inMin = inMin;
  }

  public double getInputMax()
  {
    return inMax;
  }

  public void setInputMax(double inMax)
  {
    this.inMax = inMax;
  }

  public double getOutputMin()
  {
    return outMin;
  }

  public void setOutputMin(double outMin)
  {
    this.outMin = outMin;
  }

  public double getOutputMax()
  {
    return outMax;
  }

  public void setOutputMax(double outMax)
  {
    this.outMax = outMax;
  }
}
