/*
 * Keeps string-to-number entries in insertion order. add and getValue both pass strings through
 * key, so with trimming on "a  " and "a" share one entry, and a later add for the same key
 * replaces its number. init only forwards to the registered string pipes.
 */
package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Maps each string value to a number given for it, such as a leaf label to its position along a
 * discrete axis. With trim trailing on, trailing blanks of values are ignored.
 */
public class StringToNumberMap implements NumericMap
{
  private final LinkedHashMap<String, Double> numbers = new LinkedHashMap<String, Double>();
  private final ArrayList<StringPipe> pipes = new ArrayList<StringPipe>();
  private boolean trimTrailing = false;

  public void setTrimTrailing(boolean trimTrailing)
  {
    this.trimTrailing = trimTrailing;
  }

  public void addStringPipe(StringPipe pipe)
  {
    pipes.add(pipe);
  }

  public void add(String value, Double number)
  {
    // Keys are normalized when they are stored, so entries added before trimming is turned on keep
    // their trailing blanks.
    numbers.put(key(value), number);
  }

  public void init(AInitAction action)
  {
    for (StringPipe pipe : pipes)
      pipe.init(action);
  }

  public double getValue(Object value) throws MissingValueException
  {
    // Any object is looked up by its toString; null or an unmapped value is missing.
    Double d = (value == null) ? null : numbers.get(key(value.toString()));
    if (d == null)
      throw new MissingValueException(String.valueOf(value));
    return d.doubleValue();
  }

  public double getOutputMin()
  {
    double min = Double.NaN;
    // With no entries the result stays NaN.
    for (Double d : numbers.values())
      min = Double.isNaN(min) ? d.doubleValue() : Math.min(min, d.doubleValue());
    return min;
  }

  public double getOutputMax()
  {
    double max = Double.NaN;
    for (Double d : numbers.values())
      max = Double.isNaN(max) ? d.doubleValue() : Math.max(max, d.doubleValue());
    return max;
  }

  private String key(String value)
  {
    if (!trimTrailing)
      return value;
    int end = value.length();
    // Only space characters are stripped, not tabs.
    while ((end > 0) && (value.charAt(end - 1) == ' '))
      end--;
    return value.substring(0, end);
  }
}
