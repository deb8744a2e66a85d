package com.ralnoro.graphics.applets.statgraph.sgchart.range;

import java.util.Vector;

/**
 * Merges the ranges of one dimension into one output range, the union of its inputs. It listens
 * to the sources of its inputs: when one of them changes the range of its dimension, the input
 * is replaced, the output is merged again, and the merger's own listeners are told when the
 * output changed.
 */
public class RangeMerger implements RangeChangeListener, DataRangeInterface
{
  private byte dimension;

  // Input ranges, in the order they were added
  private Vector inputs = new Vector();

  private DataRange output;

  private Vector listeners = new Vector();

  public byte getDimension()
  {
    return dimension;
  }

  public void setDimension(byte dim)
  {
    dimension = dim;
  }

  public void addInputRange(DataRange range)
  {
    if (range == null)
      return;
    inputs.addElement(range);
    merge();
  }

  /**
   * Removes the input that is this very object.
   */
  public void removeInputRange(DataRange range)
  {
    int i = indexOf(range);
    if (i < 0)
      return;
    inputs.removeElementAt(i);
    merge();
  }

  /**
   * The union of the valid inputs, a range of the kind of the first one; null without inputs.
   * Inputs that cannot be joined with the first one (a discrete with a continuous range) are
   * left out.
   */
  public DataRange getOutputRange()
  {
    return output;
  }

  public DataRange getDataRange(byte dim)
  {
    return dim == dimension ? output : null;
  }

  public void addRangeChangeListener(RangeChangeListener l)
  {
    if (!listeners.contains(l))
      listeners.addElement(l);
  }

  public void removeRangeChangeListener(RangeChangeListener l)
  {
    listeners.removeElement(l);
  }

  /**
   * A source changed a range: the old input is replaced by the new range, or the new range is
   * added when the old one is not an input. Changes of other dimensions are ignored.
   */
  public void rangeChanged(RangeChangedEvent e)
  {
    if (e.getDimension() != dimension)
      return;

    int i = indexOf(e.getOldRange());
    if (i >= 0)
    {
      if (e.getNewRange() != null)
        inputs.setElementAt(e.getNewRange(), i);
      else
        inputs.removeElementAt(i);
    }
    else if (e.getNewRange() != null)
    {
      inputs.addElement(e.getNewRange());
    }
    merge();
  }

  private int indexOf(DataRange range)
  {
    for (int i = 0; i < inputs.size(); i++)
    {
      if (inputs.elementAt(i) == range)
        return i;
    }
    return -1;
  }

  private void merge()
  {
    DataRange merged = null;
    for (int i = 0; i < inputs.size(); i++)
    {
      DataRange range = (DataRange) inputs.elementAt(i);
      if (!range.valid)
        continue;
      if (merged == null)
        merged = (DataRange) range.cloneRange();
      else if (DataRange.isCompatible(merged, range))
        merged.union(range);
    }

    DataRange old = output;
    output = merged;

    if (merged == null ? old != null : !merged.equals(old))
    {
      RangeChangedEvent e = new RangeChangedEvent(this, dimension, old, merged);
      Vector v = (Vector) listeners.clone();
      for (int i = 0; i < v.size(); i++)
        ((RangeChangeListener) v.elementAt(i)).rangeChanged(e);
    }
  }
}
