package com.ralnoro.graphics.util.gtk;

/**
 * Thrown by a pipe when the value asked for is missing.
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
