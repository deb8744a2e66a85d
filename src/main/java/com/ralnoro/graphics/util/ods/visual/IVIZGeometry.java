package com.ralnoro.graphics.util.ods.visual;

/**
 * Marks a part of the visual interface: a visual's placement in the scene.
 */
public interface IVIZGeometry
{
}
