package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * A color set once for all indices or read from the pipe it is connected from.
 */
public class ColorProperty extends Input implements ColorPipe
{
  private Color value;

  public void setValue(Color value)
  {
    disconnect();
    this.value = value;
  }

  public Color getValue()
  {
    return value;
  }

  public Color getValue(int index) throws MissingValueException
  {
    return isConnected() ? getColor(index) : value;
  }
}
