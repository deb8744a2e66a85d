/*
 * Declares a pipe whose value at each index is a double.
 */
package com.ralnoro.graphics.util.gtk;

public interface NumericPipe extends Pipe
{
  double getValue(int index) throws MissingValueException;
}
