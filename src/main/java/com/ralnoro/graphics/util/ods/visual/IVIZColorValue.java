package com.ralnoro.graphics.util.ods.visual;

/**
 * Marks a part of the visual interface: the range and scale that color a visual's values.
 */
public interface IVIZColorValue
{
}
