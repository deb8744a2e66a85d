package com.ralnoro.graphics.util.gtk;

/**
 * A string set once for all indices or read from the pipe it is connected from.
 */
public class StringProperty extends Input implements StringPipe
{
  private String value;

  public void setValue(String value)
  {
    disconnect();
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  public String getValue(int index) throws MissingValueException
  {
    return isConnected() ? getString(index) : value;
  }
}
