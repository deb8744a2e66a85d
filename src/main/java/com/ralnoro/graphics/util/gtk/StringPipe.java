package com.ralnoro.graphics.util.gtk;

public interface StringPipe extends Pipe
{
  String getValue(int index) throws MissingValueException;
}
