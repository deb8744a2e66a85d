package com.ralnoro.graphics.util.ods.visual;

/**
 * Marks a part of the visual interface: a visual's data source.
 */
public interface IVIZData
{
}
