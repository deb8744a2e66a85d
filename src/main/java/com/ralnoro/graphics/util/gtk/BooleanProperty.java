package com.ralnoro.graphics.util.gtk;

/**
 * A flag set once for all indices or read from the pipe it is connected from (a number is true
 * when not 0).
 */
public class BooleanProperty extends Input implements BooleanPipe
{
  private boolean value;

  public void setValue(boolean value)
  {
    disconnect();
    this.value = value;
  }

  public boolean getValue()
  {
    return value;
  }

  public boolean getValue(int index) throws MissingValueException
  {
    return isConnected() ? getBoolean(index) : value;
  }
}
