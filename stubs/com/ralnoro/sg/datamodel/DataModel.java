/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

import com.ralnoro.sg.datamodel.impl.SgObsBooleanProp;
import com.ralnoro.sg.datamodel.impl.SgObsIntegerProp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table of variables (columns) of equal length. A numeric variable holds Doubles, with NaN
 * missing; a character variable holds Strings, with "" missing. The observation property models
 * "Obs Selection", "Obs Graphed" (all graphed at first) and "Obs Color" (packed ARGB, 0 for none)
 * are made on first request.
 */
public class DataModel {
	private static final String MISSING_CHARACTER = "";
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<String> labels = new ArrayList<String>();
	private final ArrayList<Boolean> numeric = new ArrayList<Boolean>();
	private final ArrayList<Object> formats = new ArrayList<Object>();
	private final ArrayList<Object[]> columns = new ArrayList<Object[]>();
	private final HashMap<String, ObsPropertyModel> obsProperties = new HashMap<String, ObsPropertyModel>();
	private final HashMap<String, Object> customModels = new HashMap<String, Object>();
	private final ArrayList<DataModelListener> listeners = new ArrayList<DataModelListener>();
	private int numObs = -1;

	/**
	 * Adds a variable. A null value is stored as the variable's missing value.
	 * @return the index of the new variable
	 */
	public int addVariable(String name, String label, boolean isNumeric, Object[] values) {
		if (numObs >= 0 && values.length != numObs)
			throw new IllegalArgumentException("a variable needs " + numObs + " values");
		numObs = values.length;
		Object[] column = new Object[numObs];
		names.add(name);
		labels.add(label);
		numeric.add(Boolean.valueOf(isNumeric));
		formats.add(null);
		columns.add(column);
		int var = names.size() - 1;
		for (int i = 0; i < numObs; i++)
			column[i] = toStored(var, values[i]);
		return var;
	}

	private Object toStored(int var, Object value) {
		if (numeric.get(var).booleanValue())
			return (value instanceof Number) ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(Double.NaN);
		return (value == null) ? MISSING_CHARACTER : value.toString();
	}

	public int getNumVars() {
		return names.size();
	}

	public int getNumObs() {
		return Math.max(numObs, 0);
	}

	public Object getValue(int var, int obs) {
		return columns.get(var)[obs];
	}

	public double getDoubleValue(int var, int obs) {
		Object v = getValue(var, obs);
		return (v instanceof Double) ? ((Double) v).doubleValue() : Double.NaN;
	}

	public void setValue(int var, int obs, Object value) {
		setValue(var, obs, obs, new Object[] { value });
	}

	/** Sets observations <code>from</code> to <code>to</code> of a variable and tells the listeners. */
	public void setValue(int var, int from, int to, Object[] values) {
		Object[] column = columns.get(var);
		Object[] old = new Object[to - from + 1];
		for (int i = from; i <= to; i++) {
			old[i - from] = column[i];
			column[i] = toStored(var, values[i - from]);
		}
		ValueDataEvent e = new ValueDataEvent(this, var, from, old.length, old);
		for (DataModelListener l : new ArrayList<DataModelListener>(listeners))
			l.valueChanged(e);
	}

	public String getVarName(int var) {
		return names.get(var);
	}

	public String getVarLabel(int var) {
		return labels.get(var);
	}

	public Object getVarFormat(int var) {
		return formats.get(var);
	}

	public void setVarFormat(int var, Object format) {
		formats.set(var, format);
	}

	public Object getVarMissingValue(int var) {
		return numeric.get(var).booleanValue() ? (Object) Double.valueOf(Double.NaN) : MISSING_CHARACTER;
	}

	public boolean isVarNumeric(int var) {
		return numeric.get(var).booleanValue();
	}

	public boolean isVarCharacter(int var) {
		return !isVarNumeric(var);
	}

	/** @return the smallest non-missing value of a numeric variable, NaN if there is none */
	public double getMinValue(int var) {
		double min = Double.NaN;
		for (int i = 0; i < getNumObs(); i++) {
			double d = getDoubleValue(var, i);
			if (!Double.isNaN(d) && (Double.isNaN(min) || d < min))
				min = d;
		}
		return min;
	}

	/** @return the largest non-missing value of a numeric variable, NaN if there is none */
	public double getMaxValue(int var) {
		double max = Double.NaN;
		for (int i = 0; i < getNumObs(); i++) {
			double d = getDoubleValue(var, i);
			if (!Double.isNaN(d) && (Double.isNaN(max) || d > max))
				max = d;
		}
		return max;
	}

	/**
	 * @param name "Obs Selection", "Obs Graphed" or "Obs Color"
	 * @return the property model, or null for another name
	 */
	public synchronized ObsPropertyModel getObsPropertyModel(String name) {
		ObsPropertyModel m = obsProperties.get(name);
		if (m == null) {
			if ("Obs Selection".equals(name))
				m = new SgObsBooleanProp(this, false);
			else if ("Obs Graphed".equals(name))
				m = new SgObsBooleanProp(this, true);
			else if ("Obs Color".equals(name))
				m = new SgObsIntegerProp(this);
			else
				return null;
			obsProperties.put(name, m);
		}
		return m;
	}

	public void addCustomPropertyModel(String name, Object model) {
		customModels.put(name, model);
	}

	public Object getCustomPropertyModel(String name) {
		return customModels.get(name);
	}

	public boolean isCustomPropertyModelExist(String name) {
		return customModels.containsKey(name);
	}

	public void removeCustomPropertyModel(String name) {
		customModels.remove(name);
	}

	public void addDataModelListener(DataModelListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeDataModelListener(DataModelListener l) {
		listeners.remove(l);
	}
}
