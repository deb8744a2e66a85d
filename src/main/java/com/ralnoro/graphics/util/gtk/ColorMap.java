package com.ralnoro.graphics.util.gtk;

/**
 * A map whose output is a color.
 */
public interface ColorMap extends ValueMap
{
}
