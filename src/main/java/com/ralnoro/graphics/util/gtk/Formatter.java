package com.ralnoro.graphics.util.gtk;

/**
 * Turns a raw value of a pipe into the text shown for it.
 */
public interface Formatter
{
  String format(Object value);
}
