package com.ralnoro.graphics.applets.statgraph.sgchart.range;

import java.util.EventListener;

/**
 * Listens to the changes of the ranges of a DataRangeInterface.
 */
public interface RangeChangeListener extends EventListener
{
  void rangeChanged(RangeChangedEvent e);
}
