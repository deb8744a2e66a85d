package com.ralnoro.graphics.applets.statgraph.sgchart.range;

import com.ralnoro.text.SASFormat;

/**
 * Top abstract class for representation of a range of values.
 * 
 * That is, a range can be 1.) "continuous" where values exist along a
 * continuum, 2.) "discrete" where only certain values from a group are
 * considered valid and unique or 3.) "binned" where values are dropped into a
 * bin that groups similar values together.
 */
public abstract class DataRange
{
  protected String label;

  protected int sortOrder;

  /**
   * Constructors that cannot convert their source set this to false.
   */
  protected boolean valid = true;

  // Composite range -- assigned along with a range
  protected DataRange dual;

  protected SASFormat format;

  private SASFormat columnFormat = null;

  /**
   * Creates a copy of the DataRange
   */
  public abstract Object cloneRange();

  /**
   * Attempts to expand the current range with the new range. Returns true if
   * the union was successful
   */
  public abstract boolean union(DataRange range);

  /**
   * Indicates whether this range includes the point.
   */
  public abstract boolean contains(DataPoint point);

  /**
   * A human readable form of the range
   */
  public abstract String toString();

  /**
   * abstracted to allow ranges to enforce standards (and to allow generic use).
   * 
   * @param o the range to compare to.
   * @return boolean true when this range is equal to the specified range.
   */
  public abstract boolean equals(Object o);

  /**
   * Common equals logic
   * 
   * @param range the range to compare to
   * @return true when the common properties are equal
   */
  protected boolean equalDR(DataRange range)
  {
    // A null field matches only null, and non-null fields use equals. The dual is compared
    // recursively. columnFormat does not take part.
    if (label == null && range.label != null)
    {
      return false;
    }
    
    if (label != null && !label.equals(range.label))
    {
      return false;
    }
    
    if (sortOrder != range.sortOrder)
      return false;

    if (valid != range.valid)
      return false;

    if (format == null && range.format != null)
      return false;

    if (format != null && !format.equals(range.format))
      return false;

    if (dual == null && range.dual != null)
      return false;

    if (dual != null && !dual.equals(range.dual))
      return false;

    return true;
  }
  
  /**
   * Common copy logic
   * 
   * @param src DataRange to copy from
   */
  protected void copyDR(DataRange src)
  {
    // Formats are shared by reference. The dual is cloned through cloneRange, so widening the
    // copy's dual leaves the source's dual unchanged.
    label = src.label;
    sortOrder = src.sortOrder;
    valid = src.valid;
    
    if (src.dual != null)
      dual = (DataRange) src.dual.cloneRange();
    else
      dual = null;
    
    format = src.format;
    columnFormat = src.columnFormat;
  }
  
  //
  // Property accessors
  //

  public String getLabel() {
    return label;
  }

  public void setLabel(String aLabel) {
    label = aLabel;
  }

  public DataRange getDual()
  {
    return dual;
  }

  public void setDual(DataRange aDual)
  {
    dual = aDual;
  }

  public SASFormat getFormat() {
    return format;
  }

  public void setFormat(SASFormat aFormat) {
    format = aFormat;
  }
  
  /**
   * Indicates whether two ranges are compatible, that is, both discrete or
   * both non-discrete. A null range is compatible with any range.
   * 
   * @param dr1
   * @param dr2
   * @return true when the ranges are compatible
   */
  public static boolean isCompatible(DataRange dr1, DataRange dr2)
  {
    // Any two non-discrete ranges are compatible, such as a ContinuousRange with a
    // CustomBinnedRange. A DiscreteRange is compatible only with another DiscreteRange.
    if (dr1 == null || dr2 == null)
      return true;
    
    if ((dr1 instanceof DiscreteRange && !(dr2 instanceof DiscreteRange)) ||
         (dr2 instanceof DiscreteRange && !(dr1 instanceof DiscreteRange)))
      return false;
    
    return true;
  }

  /**
   * Set the format of the source data for this range. It may be different than the
   * format that will be assigned to axes.
   * 
   * @param f
   */
  public void setColumnFormat(SASFormat f) {
    columnFormat = f; 
  }
  
  public SASFormat getColumnFormat() {
    return columnFormat;
  }
}
