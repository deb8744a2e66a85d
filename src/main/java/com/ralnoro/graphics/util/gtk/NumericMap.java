package com.ralnoro.graphics.util.gtk;

/**
 * A map whose output is a number, usually a pixel position along an axis.
 */
public interface NumericMap extends ValueMap
{
  double getOutputMin();

  double getOutputMax();
}
