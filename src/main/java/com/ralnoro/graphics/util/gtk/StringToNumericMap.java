package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;

/**
 * Maps the unique values of its string pipes onto evenly spaced positions, as a discrete axis
 * does: the first value sits at outMin, the last at outMax, and the stride between neighbours is
 * (outMax - outMin) / (n - 1); a single value sits midway. Unique values are taken in order of
 * first occurrence when the map is initialized.
 */
public class StringToNumericMap implements NumericMap
{
  private final ArrayList<StringPipe> pipes = new ArrayList<StringPipe>();
  private final ArrayList<String> uniqueValues = new ArrayList<String>();
  private double outMin = 0;
  private double outMax = 1;

  public StringToNumericMap()
  {
  }

  public StringToNumericMap(double outMin, double outMax)
  {
    this.outMin = outMin;
    this.outMax = outMax;
  }

  public void addStringPipe(StringPipe pipe)
  {
    pipes.add(pipe);
  }

  public StringPipe getStringPipe(int index)
  {
    return pipes.get(index);
  }

  public void init(AInitAction action)
  {
    uniqueValues.clear();
    for (StringPipe pipe : pipes)
    {
      AInitAction count = new AInitAction();
      pipe.init(count);
      action.addValueCount(count.getValueCount());
      for (int i = 0; i < count.getValueCount(); i++)
      {
        try
        {
          String v = pipe.getValue(i);
          if ((v != null) && !uniqueValues.contains(v))
            uniqueValues.add(v);
        }
        catch (MissingValueException e)
        {
        }
      }
    }
  }

  public int getUniqueValueCount()
  {
    return uniqueValues.size();
  }

  public double getStrideValue()
  {
    return (uniqueValues.size() < 2) ? 0 : (outMax - outMin) / (uniqueValues.size() - 1);
  }

  public double getValue(Object value) throws MissingValueException
  {
    int i = (value == null) ? -1 : uniqueValues.indexOf(value.toString());
    if (i < 0)
      throw new MissingValueException(String.valueOf(value));
    return (uniqueValues.size() == 1) ? (outMin + outMax) / 2 : outMin + i * getStrideValue();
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
