package com.ralnoro.graphics.common.attrmap;

import java.awt.Color;

/**
 * Base of the attribute mappers, which give chart elements their per-row look.
 */
public abstract class AttrMapper
{
  /**
   * @return color with its alpha set from transparency (0 opaque, 1 clear); a null color stays
   *         null
   */
  public static Color applyTransparency(Color color, double transparency)
  {
    if (color == null)
    {
      return null;
    }
    int alpha = (int) Math.round(255 * (1.0 - Math.max(0, Math.min(1, transparency))));
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
  }
}
