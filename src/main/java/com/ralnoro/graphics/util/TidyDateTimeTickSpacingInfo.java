/*
 * Holds the settings a date/time axis tick calculation reads: minimum coverage, tick limits, the
 * major interval with its multiplier, the label format, the data's own interval, minor tick
 * spacing and axis length. The coverage and minor tick count setters reject out-of-range values,
 * while the interval setters accept only the listed time-interval codes and quietly ignore any
 * other. getInterval and setInterval pass the same Interval object in and out, so a change made
 * through either side is seen by the other.
 */
package com.ralnoro.graphics.util;

import com.ralnoro.text.SASFormat;

public class TidyDateTimeTickSpacingInfo
{
  /**
   * Fraction of the axis the ticks must span at least; setMinCover keeps it between 0 and 1
   * inclusive.
   */
  protected double minCover=0.25;
  protected int maxTicks=31;
  protected int maxMinorTicks;
  protected ZxAxis.Interval interval;
  protected SASFormat format=null;
  protected ZxAxis.Interval dataInterval;
  protected int minorTickGap = 3;
  protected int axisLength = -1;
  protected boolean honorMinorTickFormat = true;
  protected int minorIntervalCode=0;


  /**
   * Starts with an empty Interval so the code-based setters can fill it in without creating one.
   */
  public TidyDateTimeTickSpacingInfo()
  {
    interval = new ZxAxis.Interval();
  }

  public double getMinCover()
  {
    return minCover;
  }

  public void setMinCover(double minC)
  {
    if(minC < 0.0 || minC > 1.0)
      throw new IllegalArgumentException(
          "Invalid value  ("+minC+")for minCover");
    minCover = minC;
  }

  public int getMaxTicks()
  {
    return maxTicks;
  }

  public void setMaxTicks(int ticks)
  {
    maxTicks = ticks;
  }

  public int getMaxMinorTicks()
  {
    return maxMinorTicks;
  }

  public void setMaxMinorTicks(int ticks)
  {
    if (ticks < 0)
      throw new IllegalArgumentException(
          "Invalid value ("+ticks+") for maxMinorTicks");
    maxMinorTicks = ticks;
  }

  public SASFormat getFormat()
  {
    return format;
  }

  public void setFormat(SASFormat fmt)
  {
    format = fmt;
  }

  public ZxAxis.Interval getInterval()
  {
    return interval;
  }

  public void setInterval(ZxAxis.Interval intvl)
  {
    interval = intvl;
  }

  /**
   * Sets unit 'u' and the interval code but leaves intper unchanged, so a multiplier set earlier
   * stays in force; an unlisted code such as 12 changes nothing.
   */
  public void setInterval(int code)
  {
    switch(code)
    {
      case TIME_INTERVAL_NONE:
      case TIME_INTERVAL_SECOND:
      case TIME_INTERVAL_MINUTE:
      case TIME_INTERVAL_HOUR:
      case TIME_INTERVAL_DAY:
      case TIME_INTERVAL_WEEK:
      case TIME_INTERVAL_TENDAY:
      case TIME_INTERVAL_SEMIMONTH:
      case TIME_INTERVAL_MONTH:
      case TIME_INTERVAL_QUARTER:
      case TIME_INTERVAL_SEMIYEAR:
      case TIME_INTERVAL_YEAR:
        // Needed because setInterval(ZxAxis.Interval) can leave the field null.
        if(interval == null)
          interval = new ZxAxis.Interval();
        interval.units = 'u';
        interval.intcode = code;
        break;
    }
  }

  public void setInterval(int code, int multiplier)
  {
    switch(code)
    {
      case TIME_INTERVAL_NONE:
      case TIME_INTERVAL_SECOND:
      case TIME_INTERVAL_MINUTE:
      case TIME_INTERVAL_HOUR:
      case TIME_INTERVAL_DAY:
      case TIME_INTERVAL_WEEK:
      case TIME_INTERVAL_TENDAY:
      case TIME_INTERVAL_SEMIMONTH:
      case TIME_INTERVAL_MONTH:
      case TIME_INTERVAL_QUARTER:
      case TIME_INTERVAL_SEMIYEAR:
      case TIME_INTERVAL_YEAR:
        if(interval == null)
          interval = new ZxAxis.Interval();
        interval.units = 'u';
        interval.intcode = code;
        // The cast keeps only the low 16 bits, so a multiplier of 40000 is stored as -25536.
        interval.intper = (short)multiplier;
        break;
    }
  }

  public int getMinorIntervalCode()
  {
    return minorIntervalCode;
  }

  public void setMinorIntervalCode(int code)
  {
    // An unlisted code leaves the previous minor interval code in place, which starts as 0
    // (TIME_INTERVAL_NONE).
    switch(code)
    {
      case TIME_INTERVAL_NONE:
      case TIME_INTERVAL_SECOND:
      case TIME_INTERVAL_MINUTE:
      case TIME_INTERVAL_HOUR:
      case TIME_INTERVAL_DAY:
      case TIME_INTERVAL_WEEK:
      case TIME_INTERVAL_TENDAY:
      case TIME_INTERVAL_SEMIMONTH:
      case TIME_INTERVAL_MONTH:
      case TIME_INTERVAL_QUARTER:
      case TIME_INTERVAL_SEMIYEAR:
      case TIME_INTERVAL_YEAR:
        minorIntervalCode = code;
        break;
    }
  }

  /**
   * The codes rise in steps of 5 by interval length, with WEEK (30) below TENDAY (35), and the
   * setters' switch statements match them exactly.
   */
  public static final int TIME_INTERVAL_NONE = 0;
  public static final int TIME_INTERVAL_SECOND = 10;
  public static final int TIME_INTERVAL_MINUTE = 15;
  public static final int TIME_INTERVAL_HOUR = 20;
  public static final int TIME_INTERVAL_DAY = 25;
  public static final int TIME_INTERVAL_TENDAY = 35;
  public static final int TIME_INTERVAL_WEEK = 30;
  public static final int TIME_INTERVAL_SEMIMONTH = 40;
  public static final int TIME_INTERVAL_MONTH = 45;
  public static final int TIME_INTERVAL_QUARTER = 50;
  public static final int TIME_INTERVAL_SEMIYEAR = 55;
  public static final int TIME_INTERVAL_YEAR = 60;


  public ZxAxis.Interval getDataInterval()
  {
    return dataInterval;
  }

  public void setDataInterval(ZxAxis.Interval intv)
  {
    dataInterval = intv;
  }

  public int getMinorTickGap()
  {
    return minorTickGap;
  }

  public void setMinorTickGap(int gap)
  {
    minorTickGap = gap;
  }

  public int getAxisLength()
  {
    return axisLength;
  }

  public void setAxisLength(int len)
  {
    axisLength = len;
  }

  public boolean isHonorMinorTickFormat()
  {
    return honorMinorTickFormat;
  }

  public void setHonorMinorTickFormat(boolean b)
  {
    honorMinorTickFormat = b;
  }

}
// End of TidyDateTimeTickSpacingInfo
