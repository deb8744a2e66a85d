package com.ralnoro.graphics.util.gtk;

/**
 * A source of one value per observation index in the toolkit's dataflow network. Typed pipes
 * (NumericPipe, ColorPipe, ...) add getValue(int). init prepares the pipe and everything it reads
 * from and reports value counts into the action; reset drops what init cached.
 */
public interface Pipe
{
  default void init(AInitAction action)
  {
  }

  default void reset(AResetAction action)
  {
  }

  default Formatter getFormatter()
  {
    return null;
  }
}
