/*
 * Forwards init, reset and formatter requests to the connected source and reads that source's
 * values through read. read boxes each value by the pipe's type, and getNumber, getString,
 * getColor or getBoolean then convert it for the caller. An unconnected input has no formatter,
 * and every read from it throws MissingValueException.
 */
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * The connection point of a mapper, calculator or property: it holds the pipe it is connected
 * from and reads that pipe's value at an index, converted to the type the reader needs.
 */
public class Input implements Pipe
{
  protected Pipe source;

  public void connectFrom(Pipe pipe)
  {
    source = pipe;
  }

  public void disconnect()
  {
    source = null;
  }

  public boolean isConnected()
  {
    return source != null;
  }

  public void init(AInitAction action)
  {
    if (source != null)
    {
      source.init(action);
    }
  }

  public void reset(AResetAction action)
  {
    if (source != null)
    {
      source.reset(action);
    }
  }

  public Formatter getFormatter()
  {
    return (source == null) ? null : source.getFormatter();
  }

  /**
   * The value of any kind of pipe at index, boxed.
   */
  public static Object getValue(Pipe pipe, int index) throws MissingValueException
  {
    // The checks run in this order, so a pipe that implements several typed interfaces is read by
    // the first match, numeric before the rest.
    if (pipe instanceof NumericPipe)
      return Double.valueOf(((NumericPipe) pipe).getValue(index));
    if (pipe instanceof IntegerPipe)
      return Integer.valueOf(((IntegerPipe) pipe).getValue(index));
    if (pipe instanceof StringPipe)
      return ((StringPipe) pipe).getValue(index);
    if (pipe instanceof ColorPipe)
      return ((ColorPipe) pipe).getValue(index);
    if (pipe instanceof BooleanPipe)
      return Boolean.valueOf(((BooleanPipe) pipe).getValue(index));
    throw new MissingValueException("no value");
  }

  public Object read(int index) throws MissingValueException
  {
    if (source == null)
      throw new MissingValueException("not connected");
    return getValue(source, index);
  }

  public double getNumber(int index) throws MissingValueException
  {
    Object v = read(index);
    if (v instanceof Number)
      return ((Number) v).doubleValue();
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue() ? 1 : 0;
    // Other values are parsed as text after trimming: " 2.5 " gives 2.5, while "abc" is missing
    // with the text as its message.
    try
    {
      return Double.parseDouble(String.valueOf(v).trim());
    }
    catch (NumberFormatException e)
    {
      throw new MissingValueException(String.valueOf(v));
    }
  }

  public String getString(int index) throws MissingValueException
  {
    Object v = read(index);
    return (v == null) ? null : v.toString();
  }

  public Color getColor(int index) throws MissingValueException
  {
    Object v = read(index);
    if (v instanceof Color)
      return (Color) v;
    // Only a Color passes; a number or string gives MissingValueException.
    throw new MissingValueException(String.valueOf(v));
  }

  /**
   * Booleans as they are, numbers true when not 0.
   */
  public boolean getBoolean(int index) throws MissingValueException
  {
    Object v = read(index);
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue();
    if (v instanceof Number)
      return ((Number) v).doubleValue() != 0;
    // Text goes through Boolean.parseBoolean, so only "true" in any letter case is true; "1" and
    // "yes" are false.
    return Boolean.parseBoolean(String.valueOf(v));
  }
}
