package com.ralnoro.graphics.util.ods.data;

/**
 * A data set of columns of equal length that a visual draws. For a gridded visual the first three
 * columns are x, y and the response at (x, y).
 */
public class BaseData
{
  private final DataVariableInterface[] variables;

  public BaseData(DataVariableInterface[] variables)
  {
    this.variables = variables;
  }

  public int GetNumberVariables()
  {
    return variables.length;
  }

  public DataVariableInterface GetVariable(int index)
  {
    return variables[index];
  }
}
