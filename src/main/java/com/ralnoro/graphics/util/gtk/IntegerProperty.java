package com.ralnoro.graphics.util.gtk;

/**
 * An int set once for all indices or read from the pipe it is connected from.
 */
public class IntegerProperty extends Input implements IntegerPipe
{
  private int value;

  public void setValue(int value)
  {
    disconnect();
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  public int getValue(int index) throws MissingValueException
  {
    return isConnected() ? (int) getNumber(index) : value;
  }
}
