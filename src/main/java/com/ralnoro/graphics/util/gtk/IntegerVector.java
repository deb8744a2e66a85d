/*
 * Stores ints in the order they are added, serves them by index and reports its size on init.
 */
package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;

/**
 * A growable list of ints read as a pipe.
 */
public class IntegerVector implements IntegerPipe
{
  private final ArrayList<Integer> values = new ArrayList<Integer>();

  public void addValue(int value)
  {
    values.add(Integer.valueOf(value));
  }

  public int getValue(int index) throws MissingValueException
  {
    // Negative indices and indices past the last added value are missing.
    if ((index < 0) || (index >= values.size()))
      throw new MissingValueException();
    return values.get(index).intValue();
  }

  public void init(AInitAction action)
  {
    action.addValueCount(values.size());
  }
}
