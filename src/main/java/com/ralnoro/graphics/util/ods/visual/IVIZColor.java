package com.ralnoro.graphics.util.ods.visual;

import java.awt.Color;

/**
 * A color scale that gives the color of a response between low and high.
 */
public interface IVIZColor
{
  Color Query(double response, double low, double high, boolean discrete);
}
