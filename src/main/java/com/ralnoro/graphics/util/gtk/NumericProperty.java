package com.ralnoro.graphics.util.gtk;

/**
 * A number that is either set once for all indices or read from the pipe it is connected from.
 * Setting a value drops the connection.
 */
public class NumericProperty extends Input implements NumericPipe
{
  private double value;

  public NumericProperty()
  {
  }

  public NumericProperty(double value)
  {
    this.value = value;
  }

  public void setValue(double value)
  {
    disconnect();
    this.value = value;
  }

  public double getValue()
  {
    return value;
  }

  public double getValue(int index) throws MissingValueException
  {
    return isConnected() ? getNumber(index) : value;
  }
}
