/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel.impl;

import com.ralnoro.sg.datamodel.ObsPropertyEvent;
import com.ralnoro.sg.datamodel.ObsPropertyListener;
import com.ralnoro.sg.datamodel.ObsPropertyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners and list setters shared by the observation property models.
 */
abstract class AbstractObsProp implements ObsPropertyModel {
	private final ArrayList<ObsPropertyListener> listeners = new ArrayList<ObsPropertyListener>();

	protected abstract void put(int obs, Object value);

	protected abstract int size();

	public void setValue(int obs, Object value) {
		put(obs, value);
		fire(new int[] { obs });
	}

	public void setValues(int[] obs, List values) {
		for (int i = 0; i < obs.length; i++)
			put(obs[i], values.get(i));
		fire(obs.clone());
	}

	public void setAllValues(Object value) {
		for (int i = 0; i < size(); i++)
			put(i, value);
		fire(null);
	}

	public void addObsPropertyListener(ObsPropertyListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeObsPropertyListener(ObsPropertyListener l) {
		listeners.remove(l);
	}

	protected void fire(int[] obs) {
		ObsPropertyEvent e = new ObsPropertyEvent(this, obs);
		for (ObsPropertyListener l : new ArrayList<ObsPropertyListener>(listeners))
			l.obsPropertyChanged(e);
	}
}
