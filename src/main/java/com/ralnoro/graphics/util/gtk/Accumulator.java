package com.ralnoro.graphics.util.gtk;

/**
 * A pipe of the running total of its input, starting at the start value. With post-accumulate on,
 * the value at an index is the total before that index's input is added (so index 0 gives the
 * start value); otherwise it includes it. Missing inputs add nothing, but the value at a missing
 * index is missing.
 */
public class Accumulator implements NumericPipe
{
  public final Input input = new Input();

  private double startValue = 0;
  private boolean postAccumulate = false;

  public void setStartValue(double startValue)
  {
    this.startValue = startValue;
  }

  public void setPostAccumulate(boolean postAccumulate)
  {
    this.postAccumulate = postAccumulate;
  }

  public void init(AInitAction action)
  {
    input.init(action);
  }

  public double getValue(int index) throws MissingValueException
  {
    double value = input.getNumber(index);
    double total = startValue;
    for (int i = 0; i < index; i++)
    {
      try
      {
        total += input.getNumber(i);
      }
      catch (MissingValueException e)
      {
      }
    }
    return postAccumulate ? total : total + value;
  }
}
