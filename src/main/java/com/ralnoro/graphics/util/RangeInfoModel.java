package com.ralnoro.graphics.util;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

import java.util.HashMap;

/**
 * The range of the numeric variables of a data filter over the observations of its current
 * subset, and over those of them that are graphed. Ranges are computed on request and kept until
 * invalidate is called, which the filter does when its data, subset or graphed state changes.
 */
public class RangeInfoModel {
	private DataFilterReadInterface filter;
	/** Per variable id: {minimum, maximum, graphed minimum, graphed maximum}. */
	private final HashMap<Object, double[]> ranges = new HashMap<Object, double[]>();

	/**
	 * @param filter the DataFilterReadInterface whose ranges are wanted
	 */
	public RangeInfoModel(Object filter) {
		if (filter instanceof DataFilterReadInterface)
			this.filter = (DataFilterReadInterface) filter;
	}

	/** Drops the computed ranges. */
	public synchronized void invalidate() {
		ranges.clear();
	}

	public synchronized void dispose() {
		filter = null;
		ranges.clear();
	}

	/** @return the smallest non-missing value, NaN if there is none or the variable is not numeric */
	public double getMinimum(Object variable) {
		return getRange(variable)[0];
	}

	public double getMaximum(Object variable) {
		return getRange(variable)[1];
	}

	/** @return the smallest non-missing value of the graphed observations */
	public double getGraphedMinimum(Object variable) {
		return getRange(variable)[2];
	}

	public double getGraphedMaximum(Object variable) {
		return getRange(variable)[3];
	}

	private synchronized double[] getRange(Object variable) {
		double[] r = (variable == null) ? null : ranges.get(variable);
		if (r != null)
			return r;
		r = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
		int var = (filter == null) ? -1 : filter.getVariableIndex(variable);
		if (var < 0 || !filter.isNumericVariable(var))
			return r;
		int n = filter.getNumberObservations(var);
		for (int i = 0; i < n; i++) {
			double d = filter.getNumericValue(var, i);
			if (Double.isNaN(d))
				continue;
			r[0] = Double.isNaN(r[0]) ? d : Math.min(r[0], d);
			r[1] = Double.isNaN(r[1]) ? d : Math.max(r[1], d);
			if (filter.isGraphed(i)) {
				r[2] = Double.isNaN(r[2]) ? d : Math.min(r[2], d);
				r[3] = Double.isNaN(r[3]) ? d : Math.max(r[3], d);
			}
		}
		ranges.put(variable, r);
		return r;
	}
}
