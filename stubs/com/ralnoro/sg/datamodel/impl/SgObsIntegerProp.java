/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel.impl;

import com.ralnoro.sg.datamodel.DataModel;

/**
 * An integer property of each observation, 0 at first.
 */
public class SgObsIntegerProp extends AbstractObsProp {
	protected int[] m_values;

	public SgObsIntegerProp(DataModel model) {
		m_values = new int[model.getNumObs()];
	}

	public int getIntegerValue(int obs) {
		return m_values[obs];
	}

	public Object getValue(int obs) {
		return Integer.valueOf(m_values[obs]);
	}

	public void setValue(int obs, int value) {
		m_values[obs] = value;
		fire(new int[] { obs });
	}

	public void setValues(int[] obs, int[] values) {
		for (int i = 0; i < obs.length; i++)
			m_values[obs[i]] = values[i];
		fire(obs.clone());
	}

	protected void put(int obs, Object value) {
		m_values[obs] = (value instanceof Number) ? ((Number) value).intValue() : 0;
	}

	protected int size() {
		return m_values.length;
	}
}
