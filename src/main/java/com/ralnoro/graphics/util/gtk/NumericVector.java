package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;

/**
 * A growable list of numbers read as a pipe; NaN and indices past the end are missing.
 */
public class NumericVector implements NumericPipe
{
  private final ArrayList<Double> values = new ArrayList<Double>();

  public void addValue(double value)
  {
    values.add(Double.valueOf(value));
  }

  public int size()
  {
    return values.size();
  }

  public double getValue(int index) throws MissingValueException
  {
    if ((index < 0) || (index >= values.size()) || values.get(index).isNaN())
      throw new MissingValueException();
    return values.get(index).doubleValue();
  }

  public void init(AInitAction action)
  {
    action.addValueCount(values.size());
  }
}
