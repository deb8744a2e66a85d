package com.ralnoro.graphics.silk.interfaces;

/**
 * Marks the drawing-parameter object of a heat map element.
 */
public interface HeatmapElementPropertyInterface
{
}
