package com.ralnoro.graphics.util.gtk;

/**
 * A source of indexed values in the toolkit's dataflow network. Typed pipes add a
 * <code>getValue(int)</code> that throws {@link MissingValueException} for a missing value.
 * init prepares the pipe and the pipes it reads from and reports value counts into the action;
 * a pipe with nothing to prepare keeps the empty defaults.
 */
public interface Pipe
{
	public default void init(AInitAction action)
	{
	}

	public default void reset(AResetAction action)
	{
	}

	/** @return the formatter of the values this pipe carries, or null */
	public default Formatter getFormatter()
	{
		return null;
	}
}
