package com.ralnoro.graphics.util.ods.visual;

/**
 * Marks a part of the visual interface: how a visual is rendered.
 */
public interface IVIZRender
{
}
