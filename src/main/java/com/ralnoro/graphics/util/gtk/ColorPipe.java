/*
 * Declares a pipe whose value at each index is an AWT color.
 */
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

public interface ColorPipe extends Pipe
{
  Color getValue(int index) throws MissingValueException;
}
