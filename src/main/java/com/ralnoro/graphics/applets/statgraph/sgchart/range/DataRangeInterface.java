package com.ralnoro.graphics.applets.statgraph.sgchart.range;

/**
 * Something that has a data range along each dimension (DataDimension) and tells its listeners
 * when one changes.
 */
public interface DataRangeInterface
{
  /**
   * Returns the range of a dimension, or null when there is none.
   */
  DataRange getDataRange(byte dim);

  void addRangeChangeListener(RangeChangeListener l);

  void removeRangeChangeListener(RangeChangeListener l);
}
