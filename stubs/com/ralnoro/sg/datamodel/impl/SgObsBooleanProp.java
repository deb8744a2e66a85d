/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel.impl;

import com.ralnoro.sg.datamodel.DataModel;

import java.util.BitSet;

/**
 * A true/false property of each observation, kept in a BitSet.
 */
public class SgObsBooleanProp extends AbstractObsProp {
	protected BitSet m_bits = new BitSet();
	protected int m_numObs;

	public SgObsBooleanProp(DataModel model, boolean initial) {
		m_numObs = model.getNumObs();
		if (initial)
			m_bits.set(0, m_numObs);
	}

	public boolean get(int obs) {
		return m_bits.get(obs);
	}

	public Object getValue(int obs) {
		return Boolean.valueOf(get(obs));
	}

	public void set(int obs) {
		m_bits.set(obs);
		fire(new int[] { obs });
	}

	public void set(int[] obs) {
		for (int i = 0; i < obs.length; i++)
			m_bits.set(obs[i]);
		fire(obs.clone());
	}

	public void clear(int obs) {
		m_bits.clear(obs);
		fire(new int[] { obs });
	}

	public void clear(int[] obs) {
		for (int i = 0; i < obs.length; i++)
			m_bits.clear(obs[i]);
		fire(obs.clone());
	}

	public void toggle(int[] obs) {
		for (int i = 0; i < obs.length; i++)
			m_bits.flip(obs[i]);
		fire(obs.clone());
	}

	public void clearAll() {
		m_bits.clear();
		fire(null);
	}

	protected void put(int obs, Object value) {
		m_bits.set(obs, Boolean.TRUE.equals(value));
	}

	protected int size() {
		return m_numObs;
	}
}
