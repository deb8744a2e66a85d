package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * Maps a continuous input range onto a color spectrum: the input range is split evenly between
 * the spectrum colors and the color is interpolated between the two nearest ones. Inputs outside
 * the range take the end colors. A missing (NaN) input gives the missing replacement when
 * replacing is on, and is missing otherwise.
 */
public class ContinuousRangeToColorMap implements ColorMap
{
  private double inMin = 0;
  private double inMax = 1;
  private Color[] colors = { Color.blue, Color.red };
  private Color missingReplacement = Color.gray;
  private boolean replaceMissingValues = false;

  public ContinuousRangeToColorMap()
  {
  }

  public ContinuousRangeToColorMap(double inMin, double inMax)
  {
    this.inMin = inMin;
    this.inMax = inMax;
  }

  public Color getValue(double input) throws MissingValueException
  {
    if (Double.isNaN(input))
    {
      if (replaceMissingValues)
        return missingReplacement;
      throw new MissingValueException();
    }
    if (colors.length == 1)
      return colors[0];
    double t = (inMax == inMin) ? 0 : (input - inMin) / (inMax - inMin);
    t = Math.max(0, Math.min(1, t)) * (colors.length - 1);
    int i = Math.min((int) t, colors.length - 2);
    double f = t - i;
    Color c0 = colors[i];
    Color c1 = colors[i + 1];
    return new Color((int) Math.round(c0.getRed() + f * (c1.getRed() - c0.getRed())),
                     (int) Math.round(c0.getGreen() + f * (c1.getGreen() - c0.getGreen())),
                     (int) Math.round(c0.getBlue() + f * (c1.getBlue() - c0.getBlue())),
                     (int) Math.round(c0.getAlpha() + f * (c1.getAlpha() - c0.getAlpha())));
  }

  public Color[] getColorSpectrumColors()
  {
    return colors;
  }

  public void setColorSpectrumColors(Color[] colors)
  {
    this.colors = colors;
  }

  public void setMissingReplacement(Color color)
  {
    missingReplacement = color;
  }

  public void setReplaceMissingValues(boolean replace)
  {
    replaceMissingValues = replace;
  }

  public double getInputMin()
  {
    return inMin;
  }

  public void setInputMin(double inMin)
  {
    this.inMin = inMin;
  }

  public double getInputMax()
  {
    return inMax;
  }

  public void setInputMax(double inMax)
  {
    this.inMax = inMax;
  }
}
