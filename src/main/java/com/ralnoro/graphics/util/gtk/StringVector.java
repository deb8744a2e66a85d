package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;

/**
 * A growable list of strings read as a pipe; null entries are missing.
 */
public class StringVector implements StringPipe
{
  private final ArrayList<String> values = new ArrayList<String>();

  public void addValue(String value)
  {
    values.add(value);
  }

  public int size()
  {
    return values.size();
  }

  public String getValue(int index) throws MissingValueException
  {
    if ((index < 0) || (index >= values.size()) || (values.get(index) == null))
      throw new MissingValueException();
    return values.get(index);
  }

  public void init(AInitAction action)
  {
    action.addValueCount(values.size());
  }
}
