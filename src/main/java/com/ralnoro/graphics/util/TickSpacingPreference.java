package com.ralnoro.graphics.util;

//====================================================================
/**
 * This class is responsible for sharing the user preferences for 
 * determining the numeric interval used for calculating tick spacing
 * for a given axis and then calculating the ticks.
 */
public class TickSpacingPreference
{
  // -----------------------------------------
  // Public static fields
  // -----------------------------------------
  /**
   * How value is calculated: Automatically
   */
  public static final int AUTO = 0;
  /**
   * How value is calculated: Explicitly specified by user
   */
  public static final int USER = 1;
  /**
   * How value is calculated: Based on data
   */
  public static final int DATA = 2;


  // -----------------------------------------
  // Protected Fields
  // -----------------------------------------
  /** How minimum axis limit is calculated */
  protected int minCalc = 0;
  /** How maximum axis limit is calculated */
  protected int maxCalc = 0;
  /** Whether interval size is calculated */
  protected boolean autoInterval = true;
  /** Whether the ticks should cover the full axis */
  protected boolean fullCoverage = true;
  /** the minimum proportion of the length of the axis that the ticks should cover */
  protected double coverageCoeff = 0.4;

  /**
   * Default constructor.
   */
  public TickSpacingPreference()
  {
  }

  public int getMinCalc()
  {
    return minCalc;
  }

  /**
   * Only values above DATA (2) are rejected.
   */
  public void setMinCalc(int how)
  {
    if(how > 2)
      throw new IllegalArgumentException(
          "Invalid preference ("+how+") for minimum value");
    minCalc = how;
  }

  public int getMaxCalc()
  {
    return maxCalc;
  }

  /**
   * Same rule as setMinCalc: only values above DATA (2) are rejected.
   */
  public void setMaxCalc(int how)
  {
    if(how > 2)
      throw new IllegalArgumentException(
          "Invalid preference ("+how+") for maximum value");
    maxCalc = how;
  }

  public boolean isAutoInterval()
  {
    return autoInterval;
  }

  public void setAutoInterval(boolean auto)
  {
    autoInterval = auto;
  }

  public boolean isFullCoverage()
  {
    return fullCoverage;
  }

  public void setFullCoverage(boolean cover)
  {
    fullCoverage = cover;
  }

  public double getCoverageCoeff()
  {
    return coverageCoeff;
  }

  /**
   * The coefficient is a fraction of the axis length in [0, 1]. The default 0.4 asks the ticks to
   * span at least 40% of the axis.
   */
  public void setCoverageCoeff(double coeff)
  {
    if(coeff < 0.0 || coeff > 1.0)
      throw new IllegalArgumentException(
          "Invalid coverage coefficient : "+coeff);
    coverageCoeff = coeff;
  }
}
// End of TickSpacingPreference
