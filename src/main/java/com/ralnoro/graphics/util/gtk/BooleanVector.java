package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;

/**
 * A list of flags read as a pipe, such as the selected state of each bar. The capacity given at
 * construction is the number of values the owner means to add.
 */
public class BooleanVector implements BooleanPipe
{
  private final ArrayList<Boolean> values;
  private final int capacity;

  public BooleanVector(int capacity)
  {
    this.capacity = capacity;
    values = new ArrayList<Boolean>(capacity);
  }

  public int capacity()
  {
    return capacity;
  }

  public void addValue(boolean value)
  {
    values.add(Boolean.valueOf(value));
  }

  /**
   * Indices not yet added are ignored.
   */
  public void setValueAt(boolean value, int index)
  {
    if ((index >= 0) && (index < values.size()))
      values.set(index, Boolean.valueOf(value));
  }

  public boolean getValue(int index) throws MissingValueException
  {
    if ((index < 0) || (index >= values.size()))
      throw new MissingValueException();
    return values.get(index).booleanValue();
  }

  public void init(AInitAction action)
  {
    action.addValueCount(values.size());
  }
}
