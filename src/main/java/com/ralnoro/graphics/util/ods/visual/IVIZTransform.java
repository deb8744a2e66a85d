package com.ralnoro.graphics.util.ods.visual;

/**
 * Marks a part of the visual interface: the transformation a visual is drawn through.
 */
public interface IVIZTransform
{
}
