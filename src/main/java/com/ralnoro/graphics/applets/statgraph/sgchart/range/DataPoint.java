package com.ralnoro.graphics.applets.statgraph.sgchart.range;

import com.ralnoro.text.SASFormat;

/**
 * A single value that a DataRange may contain. The format, when set, is used to print it.
 */
public abstract class DataPoint
{
  protected SASFormat format;

  public SASFormat getFormat() { return format; }

  public void setFormat(SASFormat aFormat) { format = aFormat; }
}
