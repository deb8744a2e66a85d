/*
 * An in-memory, column-oriented data store for graphics. Each column is a Vector whose element 0
 * is a VecEntry header holding the id, description, format, value class, min and max; later
 * elements are VecValue cells, each with its own selection flag. Most accessors take a subset
 * position, which is mapped through subsetList to a stored row, while graphed state, colours and
 * localSelectionModel are kept per stored row. Writes go through setValue, which tracks the column
 * class, invalidates rangeInfoModel and fires change events. Selection, graphing and colouring
 * fill the shared evtIndicies buffer with getPositions, then notify listeners through throwEvent
 * or throwSelectEventAsRanges.
 */
package com.ralnoro.graphics.silk.data;

import com.ralnoro.MissingValues;
import com.ralnoro.graphics.data.AbstractDataFilter;
import com.ralnoro.graphics.data.FormatHandler;
import com.ralnoro.graphics.data.IOBSInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterInfoInterface;
import com.ralnoro.graphics.silk.interfaces.DataFilterWriteInterface;
import com.ralnoro.graphics.util.Extract;
import com.ralnoro.graphics.util.RangeInfoModel;
import com.ralnoro.graphics.util.Sort;
import com.ralnoro.graphics.util.StringCompare;
import com.ralnoro.text.SASFormat;

import java.awt.Color;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

public class JavaDataFilter extends AbstractDataFilter implements DataFilterWriteInterface, DataFilterInfoInterface {
  protected boolean holdEvents = false;
  protected Vector variables = new Vector();
  /**
   * One event object is reused for every selection event, so a listener that keeps a reference
   * will see its fields change on the next call.
   */
  protected DvrDataFilterEvent evt;
  /**
   * Scratch buffer shared by getPositions and the selection, graphing and colour setters. It
   * starts with 10 slots and only grows, so only the first n entries of a call are meaningful.
   * Events 8 and 9 pass this buffer itself to listeners.
   */
  protected int[] evtIndicies;
  protected String name;
  /** The stored rows that are not graphed. */
  protected BitSet ungraphed = new BitSet();
  /** The colour of each stored row that has one. */
  protected Hashtable colors = new Hashtable();

  /**
   * Header of one column, always kept at element 0 of the column Vector; colClass is null until a
   * first value fixes it, and again after a value of another class arrives.
   */
  class VecEntry {
    public Class colClass;
    public Object id;
    public Object desc;
    public Object min;
    public Object max;
    public Object format;

    public VecEntry(Object id, String descIn, Object format) {
      this.id = id;
      desc = descIn;
      this.format = format;
      colClass = null;
      min = null;
      max = null;
    }
  }

  /**
   * One stored cell; the selected flag is set on every column's cell of a row together, by
   * setSelected.
   */
  class VecValue {
    public boolean selected = false;
    public Object dataValue;

    public VecValue(Object value) {
      dataValue = value;
    }
  }

  public JavaDataFilter(Locale localeIn) {
    whereClauses = new Vector();
    locale = localeIn;
    evt = new DvrDataFilterEvent();
    subsetted = false;
    subsetList = null;
    evtIndicies = new int[10];
    rangeInfoModel = new RangeInfoModel(this);
    // The name comes from the construction time in milliseconds.
    name = "JavaDataFilter_" + System.currentTimeMillis();
  }

  public String getName() {
    return name;
  }

  public JavaDataFilter() {
    this(null);
  }

  /**
   * Returns an identity index array, for example n = 3 gives {0, 1, 2}; curArray is reused when it
   * has at least n slots, and any slots past n keep their old values.
   */
  int[] fillAll(int[] curArray, int n) {
    int[] out = null;
    if (curArray == null || curArray.length < n)
      out = new int[n];
    else
      out = curArray;
    for (int i = 0; i < n; i++)
      out[i] = i;
    return out;
  }

  /**
   * Yields the header only when element 0 really is a VecEntry; any other first element gives
   * null, which callers treat as a broken column.
   */
  protected VecEntry getVecEntry(Vector v) {
    Object o = null;
    if (v == null)
      return null;
    if ((o = v.elementAt(0)) == null)
      return null;
    if (!(o instanceof VecEntry))
      return null;
    return (VecEntry) o;
  }

  protected VecEntry getVecEntry(int idx) {
    return getVecEntry(getVector(idx));
  }

  /**
   * idx is a subset position; with subsetList {4, 7}, idx 1 maps to stored row 7, which is element
   * 8 because element 0 is the header.
   */
  protected Object getDataValue(Vector v, int idx) {
    Object o = null;
    if (v == null)
      return null;
    if (idx < 0 || idx >= v.size())
      return null;
    if (subsetList != null && subsetList.length <= idx)
      return null;
    if (subsetList != null)
      idx = subsetList[idx];
    idx++;
    if ((o = v.elementAt(idx)) == null)
      return null;
    if (!(o instanceof VecValue))
      return null;
    return ((VecValue) o).dataValue;
  }

  protected Vector getVector(int idx) {
    Object o = null;
    if (variables == null)
      return null;
    if (idx < 0 || idx >= variables.size())
      return null;
    if ((o = variables.elementAt(idx)) == null)
      return null;
    if (!(o instanceof Vector))
      return null;
    return (Vector) o;
  }

  /**
   * Linear search for the first column whose id equals colId. The classes must match exactly, so
   * an Integer 1 does not find a column whose id is a Long 1.
   */
  protected int getColumn(Object colId) {
    int nCols, out = -1;
    Object vecId = null;
    VecEntry entry = null;

    if (colId == null)
      return -1;
    if (variables == null)
      return -1;

    nCols = variables.size();
    for (int i = 0; i < nCols; i++) {
      if ((entry = getVecEntry(i)) == null)
        continue;
      vecId = entry.id;
      if (vecId.getClass() != colId.getClass())
        continue;
      if (vecId.equals(colId)) {
        out = i;
        break;
      }
    }
    return out;
  }

  /**
   * Columns of mixed class (colClass null) are skipped. The first value seeds both min and max;
   * after that, Strings compare through StringCompare and Numbers by their double value, with NaN
   * values ignored.
   */
  protected void updateMinMax(VecEntry entry, Object value) {
    if (entry == null || value == null || entry.colClass == null)
      return;

    if (entry.min == null)
      entry.min = value;
    else if (value instanceof String) {
      if (StringCompare.compareTo((String) value, (String) entry.min) < 0)
        entry.min = value;
    } else if (value instanceof Number) {
      if (!Double.isNaN(((Number) value).doubleValue())) {
        if (((Number) value).doubleValue() < ((Number) entry.min)
            .doubleValue())
          entry.min = value;
      }
    }

    if (entry.max == null)
      entry.max = value;
    else if (value instanceof String) {
      if (StringCompare.compareTo((String) value, (String) entry.max) > 0)
        entry.max = value;
    } else if (value instanceof Number) {
      if (!Double.isNaN(((Number) value).doubleValue())) {
        if (((Number) value).doubleValue() > ((Number) entry.max)
            .doubleValue())
          entry.max = value;
      }
    }
  }

  /**
   * Appends each non-null item that Extract reads from data as a new row through setValue(col, -1,
   * o), so each append fires its own change event; null data leaves the column empty but still
   * counts as success.
   */
  protected boolean fillColumn(int col, Object data) {
    int type, count = 0;
    Object o = null;
    VecEntry entry = getVecEntry(col);

    if (!(col >= 0 && entry != null))
      return false;
    if (data == null)
      return true;

    type = Extract.getSourceType(data);
    count = Extract.getNumberItems(data, type);
    for (int i = 0; i < count; i++) {
      if ((o = Extract.getObject(data, i, type)) == null)
        continue;
      setValue(col, -1, o);
    }
    return true;
  }

  /**
   * Smallest observation count over all columns, or 0 when there are none; while subsetted every
   * column reports the subset length, so that length is returned.
   */
  protected int getMinimumNumberRows() {
    int cur, min, numvars = getNumberVariables();

    if (numvars < 1)
      return 0;
    min = getNumberObservations(0);
    for (int i = 1; i < numvars; i++)
      if ((cur = getNumberObservations(i)) < min)
        min = cur;
    return min;
  }

  protected String getFormattedValueByIndex(int idx, Object value, Object format) {
    SASFormat fmt = null;
    VecEntry entry = null;

    if (value == null)
      return null;

    // Format precedence: an explicit SASFormat argument, then the column's own SASFormat, then
    // defFmt, but only for Number values.
    if (format != null && format instanceof SASFormat)
      fmt = (SASFormat) format;
    else if ((entry = getVecEntry(idx)) != null && entry.format != null && entry.format instanceof SASFormat)
      fmt = (SASFormat) entry.format;
    else if (value instanceof Number)
      fmt = defFmt;

    // A numeric format is applied only to Number values and a character format only to Strings;
    // other mismatches fall back to toString.
    if (fmt == null)
      return value.toString();
    else
      if ((fmt.isNumericFormat() && value instanceof Number) || (fmt.isCharacterFormat() && value instanceof String))
        return fmt.format(value);
      else
        return value.toString();
  }

  // Throws one event per run of consecutive observation indices.
  public void throwSelectEventAsRanges(int varStartIndex, int varEndIndex, int[] obsIndicies, int n) {
    evt.source = this;
    evt.type = 2;
    evt.varStartIndex = varStartIndex;
    evt.varEndIndex = varEndIndex;
    evt.oldValue = null;
    evt.newValue = null;

    if (obsIndicies == null) {
      evt.obsStartIndex = 0;
      evt.obsEndIndex = getNumberObservations(null) - 1;
      evt.isAdjusting = false;
      throwEvent(evt);
      return;
    }
    if (n < 1)
      return;

    // Indices must be ascending. For {2, 3, 4, 8, 9}, the jump from 4 to 8 throws rows 2..4 with
    // isAdjusting true, and the tail throws 8..9 with isAdjusting false. Repeated indices stay in
    // the same run.
    int i, cur, last, start;
    cur = i = start = last = obsIndicies[0];
    for (int i1 = 1; i1 < n; i1++) {
      cur = obsIndicies[i1];
      if (cur > last + 1) {
        evt.obsStartIndex = start;
        evt.obsEndIndex = last;
        evt.isAdjusting = true;
        throwEvent(evt);
        last = start = cur;
      } else
        last = cur;
    }
    evt.obsStartIndex = start;
    evt.obsEndIndex = cur;
    evt.isAdjusting = false;
    throwEvent(evt);
  }

  // com.ralnoro.graphics.silk.interfaces.DataFilterWriteInterface

  @Override
  public Object getSource() {
    return this;
  }

  /**
   * source is read as a Vector of Vectors: each inner Vector's first element becomes a column id
   * and its remaining elements become rows. Non-Vector items are skipped, and new columns are
   * appended after any existing ones.
   */
  @Override
  public boolean setSource(Object source) {
    Vector vecIn = null, vec = null;
    Object o = null;

    if (source != null && source instanceof Vector) {
      for (int i = 0; i < ((Vector) source).size(); i++) {
        if ((o = ((Vector) source).elementAt(i)) == null)
          continue;
        if (!(o instanceof Vector))
          continue;
        vecIn = (Vector) o;
        if ((vec = new Vector()) == null)
          continue;
        // colClass stays null for columns loaded here, so isNumericVariable reports false and
        // updateMinMax skips them.
        for (int j = 0; j < vecIn.size(); j++)
          if (j == 0)
            vec.addElement(new VecEntry(vecIn.elementAt(j), null, null));
          else
            vec.addElement(new VecValue(vecIn.elementAt(j)));
        if (variables != null)
          variables.addElement(vec);
      }
    }
    // The subset is dropped because old positions may not fit the new rows; event 1 then tells
    // listeners the whole source changed.
    setSubsetList(null);
    throwEvent(1, -1, -1, -1, -1, null, null, false);
    return true;
  }

  @Override
  public boolean removeSource() {
    // Nothing to remove returns false and fires no event.
    if (variables == null || variables.size() <= 0)
      return false;
    variables.removeAllElements();
    setSubsetList(null);
    throwEvent(1, -1, -1, -1, -1, null, null, false);
    return true;
  }

  @Override
  public int getNumberVariables() {
    if (variables == null)
      return 0;
    return variables.size();
  }

  @Override
  public boolean verifyVariable(Object id) {
    return getColumn(id) >= 0;
  }

  @Override
  public Object getVariableId(int idx) {
    VecEntry entry;

    if ((entry = getVecEntry(idx)) == null)
      return null;
    return entry.id;
  }

  @Override
  public int getVariableIndex(Object id) {
    return getColumn(id);
  }

  /**
   * Falls back to the id when the description is null or only whitespace; for example, a
   * description of "  " yields the id.
   */
  @Override
  public Object getVariableDescription(int idx) {
    Object desc = null;
    VecEntry entry = getVecEntry(idx);
    String s;

    if (entry == null)
      return null;
    if (entry.desc != null)
      desc = entry.desc;
    else
      desc = entry.id;
    if (desc == null)
      return entry.id;
    if (desc instanceof String)
      if ((s = ((String) desc).trim()) != null && s.length() <= 0)
        desc = entry.id;
    return desc;
  }

  @Override
  public Class getVariableClass(int idx) {
    VecEntry entry = getVecEntry(idx);
    if (entry == null)
      return null;
    return entry.colClass;
  }

  /**
   * An existing column keeps its position but loses all rows, its format, class and min/max; an
   * unknown id gets a new column at the end. Event 4 is thrown before fillColumn, whose appends
   * then fire their own events.
   */
  @Override
  public boolean defineVariable(Object id, Object descIn, Object data) {
    int colIdx = getColumn(id);
    Vector v = null;
    VecEntry entry = null;

    if (variables == null)
      return false;
    if (id == null)
      return false;

    if (colIdx < 0) {
      if ((v = new Vector()) == null)
        return false;
      if ((entry = new VecEntry(id, null, null)) == null)
        return false;
      v.addElement(entry);
    } else {
      if ((v = getVector(colIdx)) == null)
        return false;
    }
    if ((entry = getVecEntry(v)) == null)
      return false;

    entry.id = id;
    entry.desc = descIn;
    entry.format = null;

    v.removeAllElements();
    v.addElement(entry);
    entry.colClass = null;
    entry.min = null;
    entry.max = null;

    if (colIdx < 0) {
      variables.addElement(v); // add new
      // The id was not found before the append, so this lookup finds the new last column.
      colIdx = getColumn(id);
    }

    throwEvent(4, colIdx, colIdx, -1, -1, null, null, false);

    fillColumn(colIdx, data);
    return true;
  }

  @Override
  public int getNumberObservations(int idx) {
    Vector v = getVector(idx);

    // While subsetted, every column, valid or not, reports the subset length, and a missing list
    // counts as 0 rows.
    if (subsetted) {
      if (subsetList == null)
        return 0;
      return subsetList.length;
    }

    // An invalid column index reports the shortest column's count; otherwise the header is not
    // counted.
    if (v == null)
      return getMinimumNumberRows();
    return v.size() - 1;
  }

  @Override
  public boolean isNumericVariable(int idx) {
    VecEntry entry = getVecEntry(idx);
    Class superClass = null;

    if (entry == null) {
      return false;
    }

    if (entry.colClass == null)
      return false;
    // Numeric only when the column class extends Number directly, as Integer and Double do; a
    // class that reaches Number through another class counts as non-numeric.
    if ((superClass = entry.colClass.getSuperclass()) == null)
      return false;
    return superClass == Number.class;
  }

  /**
   * Missing or non-Number values become NaN rather than an error.
   */
  @Override
  public double getNumericValue(int idx, long iobs) {
    double d = Double.NaN;
    Object value = getValue(idx, iobs);

    if (value == null)
      return d;
    if (!(value instanceof Number))
      return d;
    d = ((Number) value).doubleValue();
    return d;
  }

  @Override
  public int getRowValues(long iobs, Object[] outValues) {
    int nVars = getNumberVariables();

    // iobs is a subset position; getValue maps it to the stored row.
    // -1 tells the caller outValues is too short for one value per variable.
    if (outValues == null || outValues.length < nVars)
      return -1;

    for (int i = 0; i < nVars; i++)
      outValues[i] = getValue(i, iobs);
    return nVars;
  }

  @Override
  public boolean removeVariable(Object id) {
    return removeVariable(getColumn(id));
  }

  /**
   * Event 5 carries the removed column's id; a slot without a header is removed silently.
   */
  @Override
  public boolean removeVariable(int idx) {
    VecEntry entry = null;

    if (variables == null || idx < 0 || idx >= variables.size())
      return false;

    entry = getVecEntry(idx);
    variables.removeElementAt(idx);
    if (entry != null)
      throwEvent(5, idx, idx, -1, -1, entry.id, null, false);
    return true;
  }

  // com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface
  @Override
  public boolean isMissing(int idx, Object value) {
    // null, a MissingValues instance and a Double NaN all count as missing; idx is not consulted.
    return value == null || value instanceof MissingValues
        || (value instanceof Double && ((Double) value).isNaN());
  }

  @Override
  public Object getValue(int idx, long iobs) {
    Vector v = null;

    if (variables == null)
      return null;
    if (idx < 0 || idx >= variables.size())
      return null;
    if (iobs < 0)
      return null;
    if ((v = getVector(idx)) == null)
      return null;
    // This bound is against stored rows, before getDataValue maps iobs through the subset.
    if (iobs >= v.size() - 1)
      return null;
    return getDataValue(v, (int) iobs);
  }

  @Override
  protected Object getModelValue(int idx, long iobs) {
    // iobs is a stored row, whatever the subset.
    Vector v = getVector(idx);
    if (v == null || iobs < 0 || iobs >= v.size() - 1)
      return null;
    return ((VecValue) v.elementAt((int) iobs + 1)).dataValue;
  }

  @Override
  protected int getNumberOfObservationsOnModel() {
    // The stored rows of the shortest column, whatever the subset.
    int min = 0;
    for (int i = 0; i < getNumberVariables(); i++) {
      Vector v = getVector(i);
      int rows = (v == null) ? 0 : v.size() - 1;
      if (i == 0 || rows < min)
        min = rows;
    }
    return min;
  }

  @Override
  public boolean setValue(Object variableId, long iobs, Object value) {
    return setValue(getColumn(variableId), iobs, value);
  }

  /**
   * iobs is a subset position, mapped to a stored row here; a negative iobs appends a new row
   * instead. min and max are not updated by this method; rerunStatistics recomputes them.
   */
  @Override
  public boolean setValue(int idx, long iobs, Object value) {
    Vector v = null;
    VecEntry entry = null;
    VecValue vv = null;
    Object oldValue = null;

    if (variables == null)
      return false;
    if (idx < 0 || idx >= variables.size())
      return false;
    if ((v = getVector(idx)) == null)
      return false;
    if ((entry = getVecEntry(v)) == null)
      return false;

    if (subsetList != null && iobs >= subsetList.length)
      return false;
    if (subsetList != null && iobs >= 0)
      iobs = subsetList[(int) iobs];

    if (iobs >= v.size() - 1)
      return false;

    // The first value put into an empty column fixes its class. A later value of another class
    // clears the class, format, min and max, so the column is then treated as mixed. A null value
    // changes none of these.
    if (v.size() < 2 && value != null)
      entry.colClass = value.getClass();
    else if (value != null && value.getClass() != entry.colClass) {
      entry.colClass = null;
      entry.format = null;
      entry.max = null;
      entry.min = null;
    }

    if (iobs < 0) {
      v.addElement(new VecValue(value));
      // The new row's index; element 0 is the header.
      iobs = v.size() - 2;
    } else {
      if ((vv = (VecValue) v.elementAt((int) iobs + 1)) != null) {
        oldValue = vv.dataValue;
        vv.dataValue = value;
      }
    }
    // Cached range information is dropped after every write, so it is rebuilt on the next query.
    if (rangeInfoModel != null)
      rangeInfoModel.invalidate();
    // Event 3 carries the stored row plus the old and new values; for an append, oldValue is null.
    throwEvent(3, idx, idx, (int) iobs, (int) iobs, oldValue, value, false);
    return true;
  }

  @Override
  public boolean setValue(Object variableId, long iobs, double value) {
    return setValue(variableId, iobs, new Double(value));
  }

  @Override
  public boolean setValue(int idx, long iobs, double value) {
    return setValue(idx, iobs, new Double(value));
  }

  @Override
  public Object getFormat(Object variableId, Class returnType) {
    VecEntry entry = null;

    if ((entry = getVecEntry(getColumn(variableId))) == null)
      return null;
    return FormatHandler.convert(entry.format, returnType);
  }

  /**
   * Accepts a SASFormat or a format name resolved with the filter's locale, when one is set. An
   * unknown name or another type leaves the current format in place, yet event 6 is still thrown
   * and false is returned.
   */
  @Override
  public boolean setFormat(Object variableId, Object fmtId) {
    int varIdx = -1;
    VecEntry entry = null;
    Object oldFmt = null;
    SASFormat fmt = null;

    if (fmtId == null)
      return false;
    if ((entry = getVecEntry(varIdx = getColumn(variableId))) == null)
      return false;

    oldFmt = entry.format;

    if (fmtId instanceof SASFormat)
      entry.format = fmt = (SASFormat) fmtId;
    else if (fmtId instanceof String) {
      if (locale != null)
        fmt = SASFormat.getInstance((String) fmtId, locale);
      else
        fmt = SASFormat.getInstance((String) fmtId);
      if (fmt != null)
        entry.format = fmt;
    }
    throwEvent(6, varIdx, varIdx, -1, -1, oldFmt, fmt, false);
    return fmt != null;
  }

  @Override
  public boolean isModelUpdatable(int varIdx, long iobs) {
    return true;
  }

  // com.ralnoro.graphics.silk.interfaces.DataFilterInfoInterface

  @Override
  public String getFormattedValue(Object variableId, Object value, Object format) {
    return getFormattedValueByIndex(getColumn(variableId), value, format);
  }

  public boolean isSelected(Object variableId, long iobs) {
    return isSelected(getColumn(variableId), iobs);
  }

  /**
   * A subset position outside the list maps to -1 and reads as not selected.
   */
  public boolean isSelected(int idx, long iobs) {
    Vector v = getVector(idx);
    VecValue vv = null;

    if (v == null)
      return false;
    if (subsetList != null)
      iobs = (iobs >= 0 && iobs < subsetList.length) ? subsetList[(int) iobs] : -1;
    if (iobs < 0 || iobs >= v.size() - 1)
      return false;
    if ((vv = (VecValue) v.elementAt((int) (iobs + 1))) == null)
      return false;
    return vv.selected;
  }

  /**
   * A row counts as selected when any column's cell carries the flag.
   */
  @Override
  public boolean isSelected(long iobs) {
    int n = getNumberVariables();

    for (int i = 0; i < n; i++)
      if (isSelected(i, iobs))
        return true;
    return false;
  }

  @Override
  public void setSelected(long iobs, boolean selected) {
    setSelected(new int[] { (int) iobs }, selected ? SET : CLEAR, null);
  }

  @Override
  public void setSelected(Object list, boolean selected, IOBSInterface operator) {
    setSelected(list, selected ? SET : CLEAR, operator);
  }

  @Override
  public void setSelected(Object list, int state, IOBSInterface operator) {
    // Every column's cell of the row carries the flag, and localSelectionModel, by stored row,
    // feeds getSelections.
    int n = getPositions(list, operator);
    for (int i = 0; i < n; i++) {
      int row = getRow(evtIndicies[i]);
      if (row < 0)
        continue;
      // TOGGLE reads the current state by subset position, so each listed position flips on its
      // own.
      boolean selected = (state == TOGGLE) ? !isSelected(evtIndicies[i]) : state == SET;
      localSelectionModel.set(row, selected);
      // getRow bounds row by the shortest column, so every column has element row + 1.
      for (int col = 0; col < getNumberVariables(); col++)
        ((VecValue) getVector(col).elementAt(row + 1)).selected = selected;
    }
    // throwSelectEventAsRanges needs ascending indices; the sort reorders evtIndicies in place.
    Sort.heapsort(evtIndicies, n);
    throwSelectEventAsRanges(0, getNumberVariables() - 1, evtIndicies, n);
  }

  /**
   * Puts the subset positions of list, or of the items that operator maps, into evtIndicies.
   * @return their number, 0 for a list that Extract cannot read
   */
  protected int getPositions(Object list, IOBSInterface operator) {
    int type = Extract.getSourceType(list);
    if (type <= 0)
      return 0;
    int n = Extract.getNumberItems(list, type);
    if (evtIndicies.length < n)
      evtIndicies = new int[n];
    // Without an operator each item is taken as an integer position; with one, operator maps each
    // item to its observation index.
    for (int i = 0; i < n; i++)
      evtIndicies[i] = (operator == null) ? Extract.getInteger(list, i, type)
          : (int) operator.getObservationIndex(Extract.getObject(list, i, type));
    return n;
  }

  /** @return the stored row of subset position iobs, or -1 when there is none */
  protected int getRow(long iobs) {
    // With subsetList {4, 7}, position 1 gives row 7 and position 2 gives -1; the result must also
    // lie below the shortest column's stored row count.
    long row = (subsetList == null) ? iobs : (iobs >= 0 && iobs < subsetList.length) ? subsetList[(int) iobs] : -1;
    return (row < 0 || row >= getNumberOfObservationsOnModel()) ? -1 : (int) row;
  }

  @Override
  public void unselectAll() {
    localSelectionModel.clear();
    for (int col = 0; col < getNumberVariables(); col++) {
      Vector v = getVector(col);
      for (int row = 1; v != null && row < v.size(); row++)
        ((VecValue) v.elementAt(row)).selected = false;
    }
    // A null index list makes the event cover every observation in one call.
    throwSelectEventAsRanges(0, getNumberVariables() - 1, null, 0);
  }

  @Override
  public boolean isGraphed(long iobs) {
    // Rows are graphed until setGraphed or setAllGraphed takes them out.
    int row = getRow(iobs);
    return row >= 0 && !ungraphed.get(row);
  }

  @Override
  public void setAllGraphed(boolean graph) {
    if (graph)
      ungraphed.clear();
    else
      ungraphed.set(0, getNumberOfObservationsOnModel());
    throwEvent(8, 0, getNumberVariables() - 1, -1, -1, null, null, false);
  }

  @Override
  public void setGraphed(long iobs, boolean graphed) {
    setGraphed(new int[] { (int) iobs }, graphed ? SET : CLEAR, null);
  }

  @Override
  public void setGraphed(Object list, boolean graphed, IOBSInterface operator) {
    setGraphed(list, graphed ? SET : CLEAR, operator);
  }

  @Override
  public void setGraphed(Object list, int state, IOBSInterface operator) {
    int n = getPositions(list, operator);
    for (int i = 0; i < n; i++) {
      int row = getRow(evtIndicies[i]);
      if (row >= 0)
        ungraphed.set(row, (state == TOGGLE) ? !ungraphed.get(row) : state == CLEAR);
    }
    if (rangeInfoModel != null)
      rangeInfoModel.invalidate();
    // Event 8 hands listeners the buffer and the count n, since entries past n are stale.
    throwEvent(8, 0, getNumberVariables() - 1, -1, -1, evtIndicies, new Integer(n), false);
  }

  @Override
  public Color getObservationColor(long iobs) {
    int row = getRow(iobs);
    // Colours are keyed by stored row, so a row keeps its colour when the subset changes.
    return (row < 0) ? null : (Color) colors.get(new Integer(row));
  }

  @Override
  public boolean setObservationColor(long iobs, Color c) {
    // A position with no stored row is refused before any event is thrown.
    if (getRow(iobs) < 0)
      return false;
    setObservationColor(new int[] { (int) iobs }, c, null);
    return true;
  }

  @Override
  public void setObservationColor(Object list, Color c, IOBSInterface operator) {
    // A null colour takes the rows' colour away.
    int n = getPositions(list, operator);
    for (int i = 0; i < n; i++) {
      int row = getRow(evtIndicies[i]);
      if (row >= 0 && c != null)
        colors.put(new Integer(row), c);
      else if (row >= 0)
        colors.remove(new Integer(row));
    }
    throwEvent(9, 0, getNumberVariables() - 1, -1, -1, evtIndicies, new Integer(n), false);
  }

  @Override
  public SelectionIterator getSelections() {
    // The bits are stored rows; the iterator maps them to subset positions.
    return new SelectionIterator(localSelectionModel, this);
  }

  @Override
  public Object getAdapter(Class type) {
    return null;
  }

  @Override
  public boolean isMaximumValueValid(Object variableId) {
    VecEntry entry = getVecEntry(getColumn(variableId));

    if (entry == null)
      return false;
    return entry.max != null;
  }

  @Override
  public Object getMaximumValue(Object variableId) {
    return getMaximumValue(variableId, true);
  }

  @Override
  public Object getMaximumValue(Object variableId, boolean useSubset) {
    // The constructor always creates rangeInfoModel, so the header's max is reached only when it
    // has been set to null elsewhere; otherwise the value comes from rangeInfoModel as a Double.
    if (rangeInfoModel == null)
      {
        VecEntry entry = getVecEntry(getColumn(variableId));
        if (entry == null)
          return null;
        return entry.max;
      }
    return new Double(rangeInfoModel.getMaximum(variableId));
  }

  @Override
  public boolean isMinimumValueValid(Object variableId) {
    VecEntry entry = getVecEntry(getColumn(variableId));

    if (entry == null)
      return false;
    return entry.min != null;
  }

  @Override
  public Object getMinimumValue(Object variableId) {
    return getMinimumValue(variableId, true);
  }

  @Override
  public Object getMinimumValue(Object variableId, boolean useSubset) {
    // Mirrors getMaximumValue: the header's min is reached only when rangeInfoModel is null.
    if (rangeInfoModel == null)
      {
        VecEntry entry = getVecEntry(getColumn(variableId));
        if (entry == null)
          return null;
        return entry.min;
      }
    return new Double(rangeInfoModel.getMinimum(variableId));
  }

  /**
   * Recomputes min and max over the positions that getNumberObservations counts, so a subset
   * limits the rows scanned. Mixed-class columns are skipped, and false means some column had no
   * header.
   */
  @Override
  public boolean rerunStatistics() {
    boolean status = true;
    int nVars = 0;
    long nObs = 0L;
    Object o = null;
    VecEntry entry = null;

    nVars = getNumberVariables();
    for (int iVar = 0; iVar < nVars; iVar++) {
      if ((entry = getVecEntry(iVar)) == null)
        status = false;
      else {
        if (entry.colClass == null)
          continue;

        // Both bounds are cleared first so that values removed since the last run no longer count.
        nObs = getNumberObservations(iVar);
        entry.max = null;
        entry.min = null;
        for (long iObs = 0; iObs < nObs; iObs++) {
          if ((o = getValue(iVar, iObs)) == null)
            continue;
          updateMinMax(entry, o);
        }
      }
    }
    return status;
  }

  @Override
  public Object[] getUniqueValues(Object variableId, boolean useSubset, int maxSize) {
    // Formatted values in first-seen order; null when there are more than maxSize.
    Object o = (useSubset && subsetList != null) ? buildVariableValueList(variableId, subsetList, maxSize, true)
        : buildVariableValueList(variableId, maxSize);
    if (!(o instanceof LinkedHashMap))
      return null;
    return ((LinkedHashMap) o).keySet().toArray();
  }

  @Override
  public Object[] getUniqueValues(Object variableId, boolean useSubset) {
    // Integer.MAX_VALUE means no cap on the number of distinct values.
    return getUniqueValues(variableId, useSubset, Integer.MAX_VALUE);
  }

}
