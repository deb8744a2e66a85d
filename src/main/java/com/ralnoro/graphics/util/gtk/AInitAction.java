package com.ralnoro.graphics.util.gtk;

/**
 * Passed down a network by init. Each data source (variable, vector) reports how many values it
 * holds; the element that started the init draws that many values.
 */
public class AInitAction
{
  private int valueCount = -1;

  public void addValueCount(int count)
  {
    if (count > valueCount)
    {
      valueCount = count;
    }
  }

  /**
   * The largest count reported, or -1 when only constants were reached.
   */
  public int getValueCount()
  {
    return valueCount;
  }
}
