/*
 * Wraps a single double value as a data point, which ContinuousRange.contains checks against its
 * inclusive min and max.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.range;

public class ContinuousPoint extends DataPoint
{
  private double value;

  public ContinuousPoint()
  {

  }
  public ContinuousPoint(double value)
  {
    setValue(value);
  }
  public String toString()
  {
    // Without the inherited format, the plain double text is returned.
    if (format == null)
      return value + "";
    else
      return format.format(new Double(value), new StringBuffer(), new java.text.FieldPosition(0)) + "";
  }
  
  public double getValue() { return value; }
  
  public void setValue(double aValue) { value = aValue; }
}
