package com.ralnoro.graphics.util.ods.visual;

/**
 * Marks a part of the visual interface: picking a location and value on a visual.
 */
public interface IVIZProbe
{
}
