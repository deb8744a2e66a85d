/*
 * Keeps every added variable aligned under one subset and sort. Each call that changes the subset
 * or sort runs process, which snapshots any variable not yet captured, builds one list of snapshot
 * rows, sorts it by the sort variable's snapshot, and installs a pipe over those rows in every
 * variable. Because the pipes always read the snapshots, a later process call starts from the
 * first-captured values rather than from the already reordered ones.
 */
package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;

/**
 * Subsets and sorts a set of variables together. The values each variable holds when it is first
 * processed are kept; a subset by observation then shows only the listed observations, in their
 * order, and a sort reorders what is shown by the values of one of the variables (order 1
 * ascending, any other order descending, missing values last). Removing a variable gives it back
 * all its values.
 */
public class VariableProcessor
{
  private final ArrayList<Variable> variables = new ArrayList<Variable>();
  /**
   * Keyed by identity, and filled only once per variable, so a variable's own later values never
   * replace its snapshot.
   */
  private final IdentityHashMap<Variable, Object[]> snapshots = new IdentityHashMap<Variable, Object[]>();
  private int[] subset;
  private Variable sortVariable;
  private int sortOrder;

  public void addVariable(Variable variable)
  {
    if (!variables.contains(variable))
      variables.add(variable);
  }

  public void removeVariable(Variable variable)
  {
    // A variable that was never processed has no snapshot and keeps whatever pipe it has.
    Object[] all = snapshots.remove(variable);
    if (all != null)
      install(variable, all, null);
    variables.remove(variable);
    // Dropping the sort variable does not rerun process, so the others keep their current order
    // until the next call.
    if (variable == sortVariable)
      sortVariable = null;
  }

  public void removeAllVariables()
  {
    for (Variable v : new ArrayList<Variable>(variables))
      removeVariable(v);
  }

  public void setSubsetByObservation(int[] observations, int count)
  {
    // When count exceeds the array length, copyOf pads with zeros: observations {4, 2} with count
    // 3 gives {4, 2, 0}.
    subset = Arrays.copyOf(observations, count);
    process();
  }

  public void clearSubsetByObservation()
  {
    subset = null;
    process();
  }

  public void setSort(NumericVariable variable, int order)
  {
    sortVariable = variable;
    sortOrder = order;
    process();
  }

  private void process()
  {
    for (Variable v : variables)
      snapshot(v);
    // The row count comes from the first variable's snapshot; a row past a shorter snapshot reads
    // as missing through pick.
    int n = variables.isEmpty() ? 0 : snapshots.get(variables.get(0)).length;
    Integer[] rows;
    if (subset != null)
    {
      rows = new Integer[subset.length];
      for (int i = 0; i < subset.length; i++)
        rows[i] = Integer.valueOf(subset[i]);
    }
    else
    {
      rows = new Integer[n];
      for (int i = 0; i < n; i++)
        rows[i] = Integer.valueOf(i);
    }
    // setSort does not add the variable, so sorting happens only if it was added separately.
    if ((sortVariable != null) && snapshots.containsKey(sortVariable))
    {
      final Object[] keys = snapshots.get(sortVariable);
      final int sign = (sortOrder == 1) ? 1 : -1;
      Arrays.sort(rows, new Comparator<Integer>()
      {
        public int compare(Integer a, Integer b)
        {
          Object ka = (a.intValue() < keys.length) ? keys[a.intValue()] : null;
          Object kb = (b.intValue() < keys.length) ? keys[b.intValue()] : null;
          // A null key sorts last in both directions because this return is not multiplied by
          // sign: keys {3, null, 1} give rows 2, 0, 1 ascending and 0, 2, 1 descending.
          if ((ka == null) || (kb == null))
            return (ka == null) ? ((kb == null) ? 0 : 1) : -1;
          return sign * Double.compare(((Number) ka).doubleValue(), ((Number) kb).doubleValue());
        }
      });
    }
    for (Variable v : variables)
      install(v, snapshots.get(v), rows);
  }

  private void snapshot(Variable v)
  {
    if (snapshots.containsKey(v))
      return;
    // Raw values, not formatted ones; Variable.getValue turns each missing value into null.
    Object[] values = new Object[v.getValueCount()];
    for (int i = 0; i < values.length; i++)
      values[i] = Variable.getValue(v, i, false);
    snapshots.put(v, values);
  }

  /** Gives the variable the values at rows of all, or all of them when rows is null. */
  private static void install(Variable v, final Object[] all, final Integer[] rows)
  {
    final int count = (rows == null) ? all.length : rows.length;
    // Only NumericVariable and StringVariable get a new pipe; a variable of any other kind keeps
    // its current values.
    if (v instanceof NumericVariable)
    {
      ((NumericVariable) v).setRawValuePipe(new NumericPipe()
      {
        public double getValue(int index) throws MissingValueException
        {
          Object o = pick(all, rows, index);
          // Null or any non-Number becomes NaN rather than a missing value.
          return (o instanceof Number) ? ((Number) o).doubleValue() : Double.NaN;
        }
      }, count);
    }
    else if (v instanceof StringVariable)
    {
      ((StringVariable) v).setRawValuePipe(new StringPipe()
      {
        public String getValue(int index) throws MissingValueException
        {
          Object o = pick(all, rows, index);
          // Null stays null, which StringVariable then reports as a missing value.
          return (o == null) ? null : o.toString();
        }

        public void init(AInitAction action)
        {
        }

        public void reset(AResetAction action)
        {
        }

        public Formatter getFormatter()
        {
          return null;
        }
      }, count);
    }
  }

  private static Object pick(Object[] all, Integer[] rows, int index) throws MissingValueException
  {
    int row = (rows == null) ? index : rows[index].intValue();
    if ((row < 0) || (row >= all.length))
      throw new MissingValueException();
    return all[row];
  }
}
