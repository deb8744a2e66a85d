/*
 * Declares a pipe whose value at each index is a boolean flag.
 */
package com.ralnoro.graphics.util.gtk;

public interface BooleanPipe extends Pipe
{
  boolean getValue(int index) throws MissingValueException;
}
