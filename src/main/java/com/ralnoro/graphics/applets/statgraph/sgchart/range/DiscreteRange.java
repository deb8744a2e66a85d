package com.ralnoro.graphics.applets.statgraph.sgchart.range;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A range made of distinct values, which can be logically ordered.
 */
public class DiscreteRange extends DataRange
{
  /**
   * Custom order as specified by user.
   */
  public static final int SORT_CUSTOM = -3;
  
  /**
   * The discrete values are not sorted and appear in the specified order.
   */
  public static final int SORT_NONE = -2;

  /**
   * The discrete values are sorted in the descending order.
   */
  public static final int SORT_DESCENDING = -1;

  /**
   * The discrete values are sorted in the order that the data
   * was listed.
   */
  public static final int SORT_DATA = 0;

  /**
   * The discrete values are sorted in the ascending order.
   */
  public static final int SORT_ASCENDING = 1;

  /**
   * Values are at beginning or end of range.
   */
  public static final int VALUE_POSITION_START = 1;
  public static final int VALUE_POSITION_END = 2;
  
  // Vector of distinct values
  private Vector values;

  private int MPCBlankCount = 0;

  // Number of blanks to add when multiple MPC columns exist among charts
  private int leadingBlankCount = 0;

  private int endingBlankCount = 0;


  private int sort = 0;

  /**
   * Contains the list of values regardless of actual values in the data.
   */
  protected Vector valuesAtStart = null;
  
  /**
   * Contains the list of values regardless of actual values in the data.
   */
  protected Vector valuesAtEnd = null; 
  
  public boolean equals(Object o)
  {
    if (!(o instanceof DiscreteRange))
      return false;
    
    DiscreteRange dr = (DiscreteRange)o;
    
    if (!equalDR(dr)) 
      return false;

    // Only the shared properties and the value list are compared. Sort setting, blank counts and
    // the start and end lists are ignored.
    if (!values.equals(dr.values))
      return false;
    
    return true;
  }
  
  public DiscreteRange()
  {
    // Default constructor creates new Vector
    values = new Vector();
    valuesAtStart = new Vector();
    valuesAtEnd = new Vector();
    
  } // end of DiscreteRange

  // Construct an exact copy
  public DiscreteRange(DataRange src)
  {
    // The vectors are created before copying, so a non-discrete source still yields usable empty
    // lists.
    values = new Vector();
    valuesAtStart = new Vector();
    valuesAtEnd = new Vector();
    
    copyDR(src);

    if (src instanceof DiscreteRange)
    {
      // Exact

      DiscreteRange dr = (DiscreteRange) src;

      // Vector.clone is shallow: the value objects are shared with the source.
      values = (Vector) dr.values.clone();

      // MPCBlankCount, leadingBlankCount, endingBlankCount and sort are carried over.
      MPCBlankCount = ((DiscreteRange) src).getMPCBlankCount();
      leadingBlankCount = dr.getLeadingBlankCount();
      endingBlankCount = dr.getEndingBlankCount();
      sort = dr.getSort();

      
      Vector vs = dr.getValuesAtStart();
      Enumeration vse = vs.elements();
      while(vse.hasMoreElements())
        valuesAtStart.add(vse.nextElement());

      Vector ve = dr.getValuesAtEnd();
      Enumeration vee = ve.elements();
      while(vee.hasMoreElements())
        valuesAtEnd.add(vee.nextElement());
      
    }
    else if (src instanceof ContinuousRange)
    {
      valid = false;
    }
    // TODO - BinnedRange

  } // end of DiscreteRange( Source )

  /**
   * Null entries are dropped. Duplicates are kept.
   */
  public DiscreteRange(Object[] v)
  {
    int n = v.length;

    values = new Vector(n);
    valuesAtStart = new Vector();
    valuesAtEnd = new Vector();

    for (int i = 0; i < n; i++)
    {
      if (v[i] != null)
        values.addElement(v[i]);
    }
  } // end of DiscreteRange

  public boolean isEmpty()
  {
    return values.isEmpty();
  }

  // Create a copy of the range
  public Object cloneRange()
  {
    return new DiscreteRange(this);
  } // end of cloneRange

  // Attempts to expand the current range with the new range. Returns true if the
  // union was successful
  public boolean union(DataRange range)
  {
    if (range instanceof DiscreteRange)
    {
      DiscreteRange dr = (DiscreteRange) range;

      // This calls sortValues on the argument range itself, before its values are read.
      if ( dr instanceof OrdinalRange && !(((OrdinalRange)dr).isDataOrder()))
        ((OrdinalRange)dr).sortValues();

      // The loop reads a snapshot, so it does not see changes to the argument's vector.
      Vector vc = (Vector) dr.values.clone();
      
      int n = vc.size();
      
      for (int i = 0; i < n; i++)
      {
        Object o = vc.elementAt(i);
        
        // Values held in the start or end lists are skipped here and placed by the loops below.
        if (!values.contains(o) && !valuesAtStart.contains(o) && !valuesAtEnd.contains(o))
          values.addElement(o);
      }
      
      // Intended to ensure that value is placed at the start in proper order.
      for (int i=valuesAtStart.size()-1; i>=0; i--)
      { 
        // Walking backwards while inserting at index 0 keeps the start values in list order. For
        // [A, B], B goes in first and then A ahead of it. Start values are added even if the data
        // never had them.
        Object o = valuesAtStart.get(i);
                
        // If it is already in list, then remove it
        if (values.contains(o)) 
          values.remove(o);
        
        values.insertElementAt(o, 0);
      }

      // Intended to ensure that value is placed at the end in proper order.
      for (int i =0; i < valuesAtEnd.size(); i++)
      {
        // Appending in forward order keeps the end values in list order at the tail.
        Object o = valuesAtEnd.get(i);
        
        if (values.contains(o)) 
          values.remove(o);
        
        values.add(o);
      }

      return true;
    }

    // Binned or continuous
    return false;
  } // end of union

  public boolean contains(DataPoint point)
  {
    if (point instanceof DiscretePoint)
    {
      DiscretePoint dp = (DiscretePoint) point;

      return (values.contains(dp.getValue()));
    }

    // Binned or continuous - exception needed
    return false;
  } // end of contains

  public String toString()
  {
    int n = values.size();

    String s = "{";

    // Fewer than 10 values print in full. Otherwise the first 3 and last 4 are printed. For 12
    // values that is indices 0-2 and 8-11.
    if (n < 10)
    {
      for (int i = 0; i < n; i++)
      {
        s += values.elementAt(i) + ((i == n - 1) ? "" : ",");
      }
    }
    else
    {
      for (int i = 0; i < 3; i++)
      {
        s += values.elementAt(i) + ((i == 2) ? "" : ",");
      }

      // Ellipsis notification
      s += "...,";

      for (int i = n - 4; i < n; i++)
      {
        s += values.elementAt(i) + ((i == n - 1) ? "" : ",");
      }
    }
    s += "}";

    return s;
  } // end of toString

  public int getValuesSize()
  {
    return values.size();
  }

  public Enumeration getEnumeration()
  {
    return values.elements();
  }

  /**
   * Returns the internal vector, so changes made by the caller alter this range.
   */
  public Vector getValues() {
    return values;
  }
  
  public void setValues(Vector newValues)
  {
    values = newValues;
  }

  public void setMPCBlankCount(int count)
  {
    MPCBlankCount = count;
  }

  public int getMPCBlankCount()
  {
    return MPCBlankCount;
  }

  public void setLeadingBlankCount(int count)
  {
    leadingBlankCount = count;
  }

  public int getLeadingBlankCount()
  {
    return leadingBlankCount;
  }

  public void setEndingBlankCount(int count)
  {
    endingBlankCount = count;
  }

  public int getEndingBlankCount()
  {
    return endingBlankCount;
  }

  public int getSort() {
    return sort;
  }

  public void setSort(int sort) {
    this.sort = sort;
  }

  public Vector getValuesAtStart()
  {
    return valuesAtStart;
  }

  /**
   * A null value, or a position other than START or END, is ignored. A value not yet in the list
   * is only recorded here and is placed by the next union.
   */
  public void setValuePosition(String value, int position)
  {
    if(value == null)
      return;
    
    if(VALUE_POSITION_START == position)
    {
      if(!valuesAtStart.contains(value))
        valuesAtStart.add(value);
      
      if(values.contains(value))
      {
        values.remove(value);
        // The value goes just after the start values ahead of it that are already in the list.
        // With start list [A, B] and A present, B moves to index 1.
        int idx = 0;
        int pos = valuesAtStart.indexOf(value);
        for (int i = 0; i < pos; i++)
        {
          if (values.contains(valuesAtStart.get(i)))
            idx++;
        }
        values.insertElementAt(value, idx);
      }
    }   
    else if(VALUE_POSITION_END == position)
    {
      if(!valuesAtEnd.contains(value))
        valuesAtEnd.add(value);
      
      if(values.contains(value))
      {
        values.remove(value);
        values.add(value);
      }
    }
  }
  
  /**
   * Ordered list of values placed at the end of the range.
   * 
   * @see #VALUE_POSITION_START  
   * @see #VALUE_POSITION_END
   * @return List of values placed at the end
   */
  public Vector getValuesAtEnd()
  {
    return valuesAtEnd;
  }

}
