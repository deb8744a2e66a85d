package com.ralnoro.graphics.applets.statgraph.sgchart.range;

/**
 * Bins of one size, given by the midpoints of the first and last bin. The bins reach half a bin
 * beyond those midpoints: first midpoint 5, last 45 and bin size 10 give the 5 bins 0-10, ...,
 * 40-50.
 */
public class SimpleBinnedRange extends BinnedRange
{
  private boolean endLabels = true;

  private boolean updateDual = false;

  private double firstMidpoint;

  private double lastMidpoint;

  private double binSize;

  public boolean equals(Object o)
  {
    if (!(o instanceof SimpleBinnedRange))
      return false;

    SimpleBinnedRange sbr = (SimpleBinnedRange)o;

    return equalDR(sbr) && endLabels == sbr.endLabels && firstMidpoint == sbr.firstMidpoint
        && lastMidpoint == sbr.lastMidpoint && binSize == sbr.binSize;
  }

  public SimpleBinnedRange()
  {
  } // end of SimpleBinnedRange

  public SimpleBinnedRange(DataRange src)
  {
    copyDR(src);

    if (src instanceof SimpleBinnedRange)
    {
      // exact
      SimpleBinnedRange sbr = (SimpleBinnedRange) src;

      firstMidpoint = sbr.firstMidpoint;
      lastMidpoint = sbr.lastMidpoint;
      binSize = sbr.binSize;
      endLabels = sbr.endLabels;
      updateDual = sbr.updateDual;
    }
    else if (src instanceof ContinuousRange)
    {
      // A single bin spanning the whole continuous range.
      ContinuousRange cr = (ContinuousRange) src;

      firstMidpoint = lastMidpoint = (cr.getMin() + cr.getMax()) / 2.0;
      binSize = cr.getMax() - cr.getMin();
    }
    else
    {
      // Discrete, or bins of different sizes
      valid = false;
    }
  } // end of SimpleBinnedRange

  public Object cloneRange()
  {
    return new SimpleBinnedRange(this);
  } // end of cloneRange

  /**
   * Adds whole bins on either side until the bins cover the range, keeping the bin size. A
   * DiscreteRange returns false and leaves this range unchanged.
   */
  public boolean union(DataRange range)
  {
    double mi;

    double ma;

    if (range instanceof ContinuousRange)
    {
      ContinuousRange cr = (ContinuousRange) range;

      mi = cr.getMin();
      ma = cr.getMax();
    }
    else if (range instanceof BinnedRange)
    {
      BinnedRange br = (BinnedRange) range;

      mi = br.getMin();
      ma = br.getMax();
    }
    else
    {
      // Discrete
      return false;
    }

    double dataMin = Math.min(getMin(), mi);
    double dataMax = Math.max(getMax(), ma);

    if (binSize > 0)
    {
      if (mi < getMin())
        firstMidpoint -= Math.ceil((getMin() - mi) / binSize) * binSize;

      if (ma > getMax())
        lastMidpoint += Math.ceil((ma - getMax()) / binSize) * binSize;
    }

    // Rebuild the dual range, not as a copy of the old one, and optionally stretch it to the
    // data that was merged
    dual = null;
    dual = new ContinuousRange(this);

    if (updateDual)
    {
      ((ContinuousRange)dual).setMin(dataMin);
      ((ContinuousRange)dual).setMax(dataMax);
    }

    return true;
  } // end of union

  /**
   * A ContinuousPoint is contained when it falls into one of the bins, edges included.
   */
  public boolean contains(DataPoint point)
  {
    if (point instanceof ContinuousPoint)
    {
      double v = ((ContinuousPoint) point).getValue();

      return v >= getMin() && v <= getMax();
    }

    return false;
  } // end of contains

  public String toString()
  {
    String out = "{" + getMin() + "-" + getMax() + " by " + binSize + "}";

    if (dual != null)
      out += " = " + dual;

    return out;
  } // end of toString

  public double getMin()
  {
    return firstMidpoint - binSize / 2;
  }

  public double getMax()
  {
    return lastMidpoint + binSize / 2;
  }

  public double getFirstMidpoint() { return firstMidpoint; }

  public void setFirstMidpoint(double d) { firstMidpoint = d; }

  public double getLastMidpoint() { return lastMidpoint; }

  public void setLastMidpoint(double d) { lastMidpoint = d; }

  public double getBinSize() { return binSize; }

  public void setBinSize(double d) { binSize = d; }

  public boolean isEndLabels() { return endLabels; }

  public void setEndLabels(boolean b) { endLabels = b; }

  public void updateDual(boolean update) { updateDual = update; }

  public boolean isUpdateDual() { return updateDual; }
}
