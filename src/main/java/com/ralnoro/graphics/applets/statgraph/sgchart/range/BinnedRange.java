package com.ralnoro.graphics.applets.statgraph.sgchart.range;

/**
 * Base for ranges whose values fall into bins. getMin and getMax give the outer edges, and
 * ContinuousRange and CustomBinnedRange read them when they convert or merge a binned range.
 */
public abstract class BinnedRange extends DataRange
{
  public abstract double getMin();

  public abstract double getMax();
  
  /**
   * Set whether the dual range will be updated on union.  Some
   * BinnedRange implementations can maintain their endpoints when merged with other
   * data ranges, others will have their endpoints changed when merged.  The
   * "updateDual" property determines whether the dual range will be updated
   * on union (caused by further data assignments) or not.
   */
  public abstract void updateDual(boolean update);
  
  /**
   * Indicates whether the dual range will be updated on union.  See updateDual(boolean).
   */
  public abstract boolean isUpdateDual();
  
  /**
   * Set whether colors for the minimum and maximum values will be included
   * on the colorscale.
   *
   * @see DiscreteRange#setValuePosition
   */
  public abstract void setEndLabels(boolean b);

  /**
   * Indicates whether the colors for the minimum and maximum values will be
   * included.
   *
   * @see DiscreteRange#setValuePosition
   */
  public abstract boolean isEndLabels();

}
