package com.ralnoro.graphics.util;

/**
 * This class is responsible for sharing information about
 * the coordinate axis for which ticks are to be calculated
 * while leaving the responsibility for the actual calculation
 * to the tick label formatting and/or layout code.
 */
public class TidyNumericalTickSpacingInfo
{
  /** Whether or not this axis is horizontal      */
  protected boolean horizontal = false;
  /** Whether or not this axis is to include the datum (to the extent that it is within the data's range) */
  protected boolean zeroMark = true;
  /** the minimum proportion of the length of the axis that the ticks should cover */
  protected double minCover = 0.25;
  /** the target proportion of the length of the axis that the ticks cover if possible */
  protected double targetCover = 0.9;
  /** the maximum number of ticks that may be placed on the axis  */
  protected int maxTicks = 10;

  /** whether or not the data is integer */
  protected boolean integer = false;

  /**
   * Default constructor.
   */
  public TidyNumericalTickSpacingInfo()
  {
  }

  public boolean isHorizontal()
  {
    return horizontal;
  }

  public void setHorizontal(boolean hori)
  {
    horizontal = hori;
  }

  public boolean isZeroMark()
  {
    return zeroMark;
  }

  public void setZeroMark(boolean zero)
  {
    zeroMark = zero;
  }

  public double getMinCover()
  {
    return minCover;
  }

  /**
   * A fraction of the axis length in [0, 1].
   */
  public void setMinCover(double minC)
  {
    if(minC < 0.0 || minC > 1.0)
      throw new IllegalArgumentException(
              "Invalid value  ("+minC+")for minCover");
    minCover = minC;
  }

  public double getTargetCover()
  {
    return targetCover;
  }

  /**
   * Checked only against [0, 1], independently of minCover.
   */
  public void setTargetCover(double targetC)
  {
    if(targetC < 0.0 || targetC > 1.0)
      throw new IllegalArgumentException(
              "Invalid value ("+targetC+") for targetCover");
    targetCover = targetC;
  }

  public int getMaxTicks()
  {
    return maxTicks;
  }

  /**
   * At least one tick is required.
   */
  public void setMaxTicks(int ticks)
  {
    if (ticks < 1)
      throw new IllegalArgumentException(
              "Invalid value ("+ticks+") for maxTicks");
    maxTicks = ticks;
  }
  
  public boolean isInteger()
  {
    return integer;
  }

  public void setInteger(boolean i)
  {
    integer = i;
  }
  
}
// End of TidyNumericalTickSpacingInfo
