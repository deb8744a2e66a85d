package com.ralnoro.graphics.applets.statgraph.sgchart.range;

public final class ContinuousRange extends DataRange
{
  private double min;

  private double max;

  private boolean minExclude = false; 
  private boolean maxExclude = false; 

  /**
   * Only the shared properties, min and max are compared. The exclude flags do not take part.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof ContinuousRange))
      return false;
    
    ContinuousRange cr = (ContinuousRange)o;
    
    if (!equalDR(cr)) 
      return false;
    
    if (min != cr.min) 
      return false;
    
    if (max != cr.max) 
      return false;
    
    return true;
  }

  /**
   * Leaves min and max at 0.0 and marks the range invalid.
   */
  public ContinuousRange()
  {
    // Default constructor

    valid = false;
  } // end of ContinuousRange

  public ContinuousRange(double min, double max)
  {
    this.min = min;

    this.max = max;
  } // end of ContinuousRange

  public ContinuousRange(DataRange src)
  {
    copyDR(src);

    // Copying from a ContinuousRange is exact, including the exclude flags.
    if (src instanceof ContinuousRange)
    {
      ContinuousRange cr = (ContinuousRange) src;

      this.min = cr.min;

      this.max = cr.max;
      
      this.minExclude = cr.minExclude;
      
      this.maxExclude = cr.maxExclude;
    }
    else if (src instanceof DiscreteRange)
    {
      // Exception -- handler needed
      valid = false;
    }
    else if (src instanceof SimpleBinnedRange)
    {
      SimpleBinnedRange sbr = (SimpleBinnedRange) src;
      
      double first = sbr.getFirstMidpoint();
      
      double last = sbr.getLastMidpoint();
      
      double size = sbr.getBinSize();
      
      // A non-positive bin size marks the range invalid and leaves min and max at 0.0.
      if (size <= 0)
      {
        // Invalid bin size
        valid = false;
      }
      else
      {
        // Extend half a bin beyond the first and last midpoints
        min = first - size / 2;
        
        max = last + size / 2;
      }
    }
    else if (src instanceof CustomBinnedRange)
    {
      CustomBinnedRange cbr = (CustomBinnedRange) src;
      
      min = cbr.getMin();
      max = cbr.getMax();
      
    }

  } // end of ContinuousRange
  
  public Object cloneRange()
  {
    return new ContinuousRange(this);
  } // end of cloneRange

  /**
   * Only widens the range to cover the argument. A DiscreteRange returns false and leaves this
   * range unchanged.
   */
  public boolean union(DataRange range)
  {
    if (range instanceof ContinuousRange)
    {
      ContinuousRange cr = (ContinuousRange) range;

      min = Math.min(min, cr.getMin());

      max = Math.max(max, cr.getMax());

      return true;
    }
    else if (range instanceof SimpleBinnedRange)
    {
      SimpleBinnedRange sbr = (SimpleBinnedRange) range;
      
      ContinuousRange cr = (ContinuousRange) sbr.getDual();
      
      // If the binned range keeps its dual updated and has one, the dual's bounds are used instead
      // of its bin edges.
      if (sbr.isUpdateDual() && cr != null)
      {
        // Use the dual range of the SimpleBinnedRange
        
        min = Math.min(min, cr.getMin());

        max = Math.max(max, cr.getMax());
      }
      else
      {
        // Use the outer edges of the first and last bins
        
        min = Math.min(min, sbr.getFirstMidpoint() - sbr.getBinSize() / 2);

        max = Math.max(max, sbr.getLastMidpoint() + sbr.getBinSize() / 2);
      }
      
      return true;
    }
    else if (range instanceof CustomBinnedRange)
    {
      CustomBinnedRange cbr = (CustomBinnedRange) range;
      
      ContinuousRange cr = (ContinuousRange) cbr.getDual();
      
      if (cbr.isUpdateDual() && cr != null)
      {
        // Use the dual range of the CustomBinnedRange
        
        min = Math.min(min, cr.getMin());

        max = Math.max(max, cr.getMax());
      }
      else
      {
        // Use the binned range's own minimum and maximum
        
        min = Math.min(min, cbr.getMin());

        max = Math.max(max, cbr.getMax());
      }
      
      return true;
    }

    // DiscreteRange
    return false;
  } // end of union

  public boolean contains(DataPoint point)
  {
    if (point instanceof ContinuousPoint)
    {
      ContinuousPoint cp = (ContinuousPoint) point;

      // Both endpoints count as inside. The exclude flags are not consulted here.
      return (cp.getValue() >= min && cp.getValue() <= max);
    }

    // Not a continuous point
    return false;
  } // end of contains

  public String toString()
  {
    // The '-' separator makes negative bounds read like "{-5.0--1.0}".
    return "{" + min + "-" + max + "}";
  } // end of toString

  public double getMin()
  {
    return min;
  } // end of getMin

  public void setMin(double aMin)
  {
    min = aMin;
  } // end of setMin

  public double getMax()
  {
    return max;
  } // end of getMax

  public void setMax(double aMax)
  {
    max = aMax;
  } // end of setMax
  
  public void setMinExclude(boolean exclude) 
  {
    minExclude = exclude;
  }
  
  
  public boolean isMinExclude()
  {
    return minExclude;
  }
  
  
  public void setMaxExclude(boolean exclude)
  {
    maxExclude = exclude;
  }
  
  
  public boolean isMaxExclude() 
  {
    return maxExclude;
  } 
  
}
