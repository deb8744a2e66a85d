package com.ralnoro.graphics.util.ods.data;

/**
 * A named, typed column of values with its description, format, missing count and range.
 */
public interface DataVariableInterface
{
  String GetName();

  boolean SetName(String newName);

  String GetDescription();

  boolean SetDescription(String newDesc);

  int GetNumberMissing();

  Class GetObjectClass();

  int GetNumberValues();

  Object GetValue(int idx);

  boolean SetValue(int idx, Object newValue);

  Object GetMinimumValue();

  Object GetMaximumValue();

  boolean DeleteValue(int idx);

  String GetFormat();

  boolean SetFormat(String name);

  String GetFormattedValue(Object rawValue);

  boolean UpdateData(Object dataIn);
}
