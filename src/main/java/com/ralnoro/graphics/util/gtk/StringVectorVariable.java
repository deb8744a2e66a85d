/*
 * Feeds a string variable from a plain array or a StringVector by installing it as the raw-value
 * pipe with its current size, then marking the variable connected.
 */
package com.ralnoro.graphics.util.gtk;

/**
 * A string variable over an array of values or a StringVector.
 */
public class StringVectorVariable extends StringVariable
{
  public void connectFrom(final String[] values)
  {
    setRawValuePipe(new StringPipe()
    {
      public String getValue(int index) throws MissingValueException
      {
        return values[index];
      }

      public void init(AInitAction action)
      {
        action.addValueCount(values.length);
      }

      public void reset(AResetAction action)
      {
      }

      public Formatter getFormatter()
      {
        return null;
      }
    }, values.length);
    connectFrom();
  }

  public void connectFrom(StringVector vector)
  {
    // The size is read once here, so values added to the vector afterwards stay beyond the count
    // until connectFrom runs again.
    setRawValuePipe(vector, vector.size());
    connectFrom();
  }
}
