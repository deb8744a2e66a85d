package com.ralnoro.graphics.applets.statgraph.sgchart.range;

import java.util.Collections;
import java.util.Comparator;

/**
 * A discrete range whose values have an order of their own, such as numbers or dates. Unless it
 * keeps the data order (SORT_DATA), its values are sorted by the sort setting before they are
 * merged into another range.
 */
public class OrdinalRange extends DiscreteRange
{
  public OrdinalRange()
  {
    setSort(SORT_ASCENDING);
  }

  // Construct an exact copy
  public OrdinalRange(DataRange src)
  {
    super(src);
    setSort(src instanceof DiscreteRange ? ((DiscreteRange) src).getSort() : SORT_ASCENDING);
  }

  public Object cloneRange()
  {
    return new OrdinalRange(this);
  }

  public boolean isDataOrder()
  {
    return getSort() == SORT_DATA;
  }

  /**
   * Sorts the values ascending or descending by the sort setting; other settings leave the
   * order alone. Numbers compare by value, other comparable values of one class by their own
   * order, and the rest by their text.
   */
  public void sortValues()
  {
    Comparator order = new Comparator()
    {
      public int compare(Object a, Object b)
      {
        if (a instanceof Number && b instanceof Number)
          return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass())
          return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
      }
    };

    if (getSort() == SORT_ASCENDING)
      Collections.sort(getValues(), order);
    else if (getSort() == SORT_DESCENDING)
      Collections.sort(getValues(), Collections.reverseOrder(order));
  }
}
