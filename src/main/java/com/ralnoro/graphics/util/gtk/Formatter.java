package com.ralnoro.graphics.util.gtk;

/**
 * Turns a raw value of a pipe or variable into its display text.
 */
public interface Formatter
{
	public String format(Object value);
}
