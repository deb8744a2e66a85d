package com.ralnoro.graphics.util.gtk;

/**
 * A pipe of string values.
 */
public interface StringPipe extends Pipe
{
	public String getValue(int index) throws MissingValueException;
}
