package com.ralnoro.graphics.util.gtk;

/**
 * Thrown by a pipe when it has no value at an index: a missing observation, an index past the end
 * of its data, or an input that is not connected.
 */
public class MissingValueException extends Exception
{
  private static final long serialVersionUID = 1L;

  public MissingValueException()
  {
    super();
  }

  public MissingValueException(String message)
  {
    super(message);
  }
}
