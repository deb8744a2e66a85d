/*
 * Wraps any object as a discrete point; toString prints it through the inherited format when one
 * is set.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.range;

/**
 * A value of a DiscreteRange, such as a category.
 */
public class DiscretePoint extends DataPoint
{
  private Object value;

  public DiscretePoint()
  {

  }
  public DiscretePoint(Object value)
  {
    setValue(value);
  }
  public String toString()
  {
    // Without a format, concatenating an empty string prints a null value as the text null instead
    // of throwing.
    if (format == null)
      return value + "";
    else
      return format.format(value, new StringBuffer(), new java.text.FieldPosition(0)) + "";
  }

  public Object getValue() { return value; }

  public void setValue(Object aValue) { value = aValue; }
}
