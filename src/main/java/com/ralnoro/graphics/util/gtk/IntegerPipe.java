/*
 * Declares a pipe whose value at each index is an int.
 */
package com.ralnoro.graphics.util.gtk;

public interface IntegerPipe extends Pipe
{
  int getValue(int index) throws MissingValueException;
}
