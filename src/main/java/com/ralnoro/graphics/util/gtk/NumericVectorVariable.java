package com.ralnoro.graphics.util.gtk;

/**
 * A numeric variable over an array of values or over a numeric pipe.
 */
public class NumericVectorVariable extends NumericVariable
{
  public void connectFrom(final double[] values)
  {
    setRawValuePipe(new NumericPipe()
    {
      public double getValue(int index) throws MissingValueException
      {
        return values[index];
      }
    }, values.length);
    connectFrom();
  }

  /**
   * Takes as many values as the pipe reports when initialized.
   */
  public void connectFrom(NumericPipe pipe)
  {
    AInitAction action = new AInitAction();
    pipe.init(action);
    setRawValuePipe(pipe, Math.max(0, action.getValueCount()));
    connectFrom();
  }
}
