package com.ralnoro.graphics.util.ods.data;

import com.ralnoro.text.SASFormat;

/**
 * The attributes of a data column, kept as the first element of its value vector: value class,
 * name, description, number of missing values and format.
 */
public class VariableAttributes
{
  public Class objClass;
  public String name;
  public String description;
  public int nmiss;
  public SASFormat format;

  public VariableAttributes(Class objClass, String name, String description)
  {
    this.objClass = objClass;
    this.name = name;
    this.description = description;
  }
}
