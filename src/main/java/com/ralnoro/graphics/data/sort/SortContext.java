package com.ralnoro.graphics.data.sort;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.StringCompare;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The order of the observations of a data filter sorted by one variable. Position i of the sort
 * holds the observation number <code>getSortedIndex(i, filter)</code>. Missing values sort
 * lowest, strings compare through StringCompare, and equal values keep their observation order.
 * The order is rebuilt when the number of observations changes.
 */
public class SortContext {
	private DataFilterReadInterface filter;
	private Object source;
	private Object variable;
	private boolean ascending;
	private int[] order;

	public SortContext(DataFilterReadInterface filter, Object variable, boolean ascending) {
		this.filter = filter;
		this.source = filter.getSource();
		this.variable = variable;
		this.ascending = ascending;
	}

	/** @return the source of the filter that this sort was built over */
	public Object getSource() {
		return source;
	}

	public Object getVariable() {
		return variable;
	}

	public boolean isAscending() {
		return ascending;
	}

	/**
	 * @param index a position in the sorted order
	 * @param data the filter asking; its values are the ones sorted
	 * @return the observation number at that position, or <code>index</code> itself outside the
	 *         sort
	 */
	public long getSortedIndex(int index, DataFilterReadInterface data) {
		if (data != null)
			filter = data;
		if (filter == null)
			return index;
		int n = filter.getNumberObservations(variable);
		if (order == null || order.length != n)
			order = sort(n);
		if (index < 0 || index >= order.length)
			return index;
		return order[index];
	}

	/** Drops the filter, so the sort no longer holds on to the data. */
	public void detach() {
		filter = null;
		order = null;
	}

	private int[] sort(int n) {
		final int var = filter.getVariableIndex(variable);
		final boolean numeric = filter.isNumericVariable(var);
		final double[] d = new double[n];
		final Object[] o = new Object[n];
		Integer[] idx = new Integer[n];
		for (int i = 0; i < n; i++) {
			idx[i] = Integer.valueOf(i);
			if (numeric)
				d[i] = filter.getNumericValue(var, i);
			else
				o[i] = filter.getValue(var, i);
		}
		Arrays.sort(idx, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int c = numeric ? compareNumbers(d[a.intValue()], d[b.intValue()])
						: compareObjects(o[a.intValue()], o[b.intValue()]);
				return ascending ? c : -c;
			}
		});
		int[] rc = new int[n];
		for (int i = 0; i < n; i++)
			rc[i] = idx[i].intValue();
		return rc;
	}

	private static int compareNumbers(double a, double b) {
		if (Double.isNaN(a))
			return Double.isNaN(b) ? 0 : -1;
		if (Double.isNaN(b))
			return 1;
		return Double.compare(a, b);
	}

	private static int compareObjects(Object a, Object b) {
		if (a == null)
			return (b == null) ? 0 : -1;
		if (b == null)
			return 1;
		return StringCompare.compareTo(a.toString(), b.toString());
	}
}
