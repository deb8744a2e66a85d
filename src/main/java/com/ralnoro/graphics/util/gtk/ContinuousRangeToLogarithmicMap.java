package com.ralnoro.graphics.util.gtk;

/**
 * Maps a positive input range onto an output range on a base 10 logarithmic scale. Inputs that
 * are not positive give NaN.
 */
public class ContinuousRangeToLogarithmicMap extends ContinuousRangeToNumericMap
{
  public ContinuousRangeToLogarithmicMap()
  {
  }

  public ContinuousRangeToLogarithmicMap(double inMin, double inMax, double outMin, double outMax)
  {
    super(inMin, inMax, outMin, outMax);
  }

  public double getValue(double input)
  {
    if ((input <= 0) || (inMin <= 0) || (inMax <= 0))
      return Double.NaN;
    double lmin = Math.log10(inMin);
    double range = Math.log10(inMax) - lmin;
    if (range == 0)
      return super.getValue(input);
    return outMin + (Math.log10(input) - lmin) / range * (outMax - outMin) + margin;
  }
}
