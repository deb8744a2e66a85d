package com.ralnoro.graphics.util.gtk;

/**
 * A source of indexed values in the toolkit's dataflow network. Typed pipes add a
 * <code>getValue(int)</code> that throws {@link MissingValueException} for a missing value.
 */
public interface Pipe
{
	public void init(AInitAction action);

	public void reset(AResetAction action);

	/** @return the formatter of the values this pipe carries, or null */
	public Formatter getFormatter();
}
