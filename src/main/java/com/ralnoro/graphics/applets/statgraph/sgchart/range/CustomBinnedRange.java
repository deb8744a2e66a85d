/*
 * Holds histogram bins given by explicit boundary values, with one midpoint between each pair of
 * neighbouring boundaries, plus a min and max that union widens. Constructors build the bins from
 * a boundary array or convert another range type. After construction the boundary and midpoint
 * arrays never change; union only moves min and max and rebuilds the dual ContinuousRange, whose
 * extent depends on the updateDual flag.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.range;

public class CustomBinnedRange extends BinnedRange
{
  private boolean endLabels = true;

  private boolean updateDual = false;

  /**
   * Bin i runs from boundaries[i] to boundaries[i+1], so n bins need n+1 boundaries.
   */
  private double[] boundaries;

  /**
   * Always one element shorter than boundaries; midpoints[i] is the centre of bin i.
   */
  private double[] midpoints;

  /**
   * Starts at the outer boundaries, but union can widen min and max past them while the boundaries
   * stay fixed.
   */
  private double min;

  private double max;

  /**
   * Checks the common properties, endLabels, min, max and each boundary; midpoints and updateDual
   * are not compared.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof CustomBinnedRange))
      return false;
    
    CustomBinnedRange cbr = (CustomBinnedRange)o;
    
    if (!equalDR(cbr)) 
      return false;
    
    if (endLabels != cbr.endLabels) 
      return false;
    
    if (min != cbr.min) 
      return false;

    if (max != cbr.max) 
      return false;
    
    if (cbr.boundaries == null || cbr.boundaries.length != boundaries.length) 
      return false;
    
    for (int i=0; i<boundaries.length; i++)
    {
      if (boundaries[i] != cbr.boundaries[i])
        return false;
    }
    
    return true;
  }
  
  public CustomBinnedRange()
  {
    valid = false;
  } // end of CustomBinnedRange

  /**
   * Copies the caller's array, so later changes to it do not affect this range. Example: {0, 10,
   * 25} gives midpoints {5, 17.5}, min 0 and max 25.
   */
  public CustomBinnedRange(double[] boundaries)
  {
    this.boundaries = new double[boundaries.length];
    
    for (int i=0; i<boundaries.length; i++)
      this.boundaries[i] = boundaries[i];
    
    midpoints = new double[boundaries.length - 1];
    
    for (int i=0; i<midpoints.length; i++)
    {
      midpoints[i] = (boundaries[i] + boundaries[i+1])/2.0;
    }
    
    min = boundaries[0];
    max = boundaries[boundaries.length - 1];
  }

  
  public CustomBinnedRange(DataRange src)
  {
    copyDR(src);

    if (src instanceof ContinuousRange)
    {
      // exact
      ContinuousRange cr = (ContinuousRange) src;

      // A continuous range becomes one bin spanning it; {2-8} gives boundaries {2, 8} and midpoint
      // 5.
      boundaries = new double[] {cr.getMin(),
          cr.getMax()};
      
      midpoints = new double[] {(cr.getMin() + cr.getMax())/2.0};

      min = cr.getMin();
      max = cr.getMax();
    }
    else if (src instanceof DiscreteRange)
    {
      // TODO Exception
      valid = false;
    }
    else if (src instanceof SimpleBinnedRange)
    {
      SimpleBinnedRange sbr = (SimpleBinnedRange) src;

      // Rebuild equally sized bins from the first and last midpoints
      
      double firstMidpoint = sbr.getFirstMidpoint();
      double lastMidpoint = sbr.getLastMidpoint();
      double binSize = sbr.getBinSize();
      
      // Rounding absorbs floating-point error in the division. Example: midpoints 5 to 25 with
      // size 10 gives round(2)+1 = 3 midpoints (5, 15, 25) and boundaries 0, 10, 20, 30.
      int nMidpoints = (int) Math.round((lastMidpoint - firstMidpoint)/binSize) + 1;
      
      midpoints = new double[nMidpoints];
      boundaries = new double[nMidpoints + 1];
      
      for (int i=0; i<nMidpoints; i++)
      {
        midpoints[i] = firstMidpoint + i*binSize; 
        boundaries[i] = midpoints[i] - binSize/2;
      }

      // Closes the last bin half a bin above its midpoint.
      boundaries[nMidpoints] = midpoints[nMidpoints - 1] + binSize/2;
      
      endLabels = sbr.isEndLabels();
      updateDual = sbr.isUpdateDual();
      // Taken from the source rather than from the rebuilt boundaries, so these can differ from
      // the outer edges.
      min = sbr.getMin();
      max = sbr.getMax();
    }
    else if (src instanceof CustomBinnedRange)
    {
      // exact

      CustomBinnedRange cbr = (CustomBinnedRange) src;

      // Deep copies, so the clone and its source never share arrays.
      boundaries = new double[cbr.boundaries.length];

      for (int i = 0; i < boundaries.length; i++)
      {
        boundaries[i] = cbr.boundaries[i];
      }

      midpoints = new double[cbr.midpoints.length];

      for (int i = 0; i < midpoints.length; i++)
      {
        midpoints[i] = cbr.midpoints[i];
      }
      

      endLabels = cbr.endLabels;
      updateDual = cbr.updateDual;
      min = cbr.getMin();
      max = cbr.getMax();
    }

  } // end of CustomBinnedRange

  public boolean isEndLabels()
  {
    return endLabels;
  } // end of isEndLabels

  public void setEndLabels(boolean b)
  {
    endLabels = b;
  } // end of setEndLabels

  public Object cloneRange()
  {
    return new CustomBinnedRange(this);
  } // end of cloneRange

  /**
   * Takes the other range's min and max and returns false only for discrete ranges; any binned
   * range contributes through the BinnedRange getters.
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

    // Update the min and max
    min = Math.min(min, mi);

    max = Math.max(max, ma);

    // Rebuild the dual range over the bins and optionally stretch it to the new min and max
    dual = new ContinuousRange(this);
    ((ContinuousRange)dual).setMin(boundaries[0]);
    ((ContinuousRange)dual).setMax(boundaries[boundaries.length - 1]);
    
    // Without updateDual the dual stays at the outer boundaries; bins 0..30 unioned with {0-50}
    // keep the dual at {0-30} but move max to 50.
    if (updateDual)
    {
      ((ContinuousRange)dual).setMin(min);
      ((ContinuousRange)dual).setMax(max);
    }
    
    return true;
  } // end of union

  /** 
   * Indicates whether two binned ranges can combined (or unioned) indicating that the histogram
   * bins for each range should be aligned to each other as well (merged).
   * Currently always true.
   * 
   * @param range
   */
  public boolean isMergeableBinnedRange(CustomBinnedRange range)
  {
    return true;
  }
  
  public boolean contains(DataPoint point)
  {
    return false;
  } // end of contains

  /**
   * With more than 3 bins, only the first and last are shown; 5 bins over 0..50 print {0.0-10.0,
   * ..., 40.0-50.0}, followed by the dual if set.
   */
  public String toString()
  {
    String out = "{";
    
    int num = midpoints.length;
    
    boolean abbrev = (num > 3);
    boolean dots = false;
    
    for (int i=0; i<num; i++)
    {
      if (abbrev && i > 0 && i < num-1)
      {
        if (!dots)
        {
          dots = true;
          out += ", ...";
        }
        continue;
      }
      out += (i != 0) ? ", " : "";
      out += boundaries[i] + "-" + boundaries[i+1];
    }
    
    out += "}";
    
    if (dual != null)
      out += " = " + dual;
    
    return out;
  } // end of toString

  /**
   * Returns the internal array, so a caller's writes change this range.
   */
  public double[] getBoundaries()
  {
    return boundaries;
  }

  public double[] getMidpoints()
  {
    return midpoints;
  }

  public double getMin()
  {
    return min;
  } // end of getMin

  public double getMax()
  {
    return max;
  } // end of getMax

  /**
   * Read by union to choose the dual's extent.
   */
  public void updateDual(boolean update) { updateDual = update; }
  
  public boolean isUpdateDual() { return updateDual; }
}
