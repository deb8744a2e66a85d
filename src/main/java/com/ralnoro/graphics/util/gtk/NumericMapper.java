package com.ralnoro.graphics.util.gtk;

/**
 * A pipe that reads its input at an index and maps it to a number through its map. The mapper
 * itself is the output pipe; value names it for connections.
 */
public abstract class NumericMapper implements NumericPipe
{
  public final Input input = new Input();
  public final NumericPipe value = this;

  public void init(AInitAction action)
  {
    input.init(action);
  }

  public void reset(AResetAction action)
  {
    input.reset(action);
  }

  public Formatter getFormatter()
  {
    return input.getFormatter();
  }
}
