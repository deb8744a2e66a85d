package com.ralnoro.graphics.applets.statgraph.sgchart.range;

import java.util.EventObject;

/**
 * Tells that the range of one dimension of the source changed. The old range is the object that
 * the source gave before, so that a listener holding it can replace it; it is the same object as
 * the new range when the source changed it in place.
 */
public class RangeChangedEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private byte dimension;

  private DataRange oldRange;

  private DataRange newRange;

  public RangeChangedEvent(Object source, byte dimension, DataRange oldRange, DataRange newRange)
  {
    super(source);
    this.dimension = dimension;
    this.oldRange = oldRange;
    this.newRange = newRange;
  }

  public byte getDimension() { return dimension; }

  public DataRange getOldRange() { return oldRange; }

  public DataRange getNewRange() { return newRange; }
}
