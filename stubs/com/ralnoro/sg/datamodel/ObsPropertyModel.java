/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

import java.util.List;

/**
 * A property of each observation of a DataModel, such as its selection.
 */
public interface ObsPropertyModel {

	public Object getValue(int obs);

	public void setValue(int obs, Object value);

	/** Sets observation <code>obs[i]</code> to <code>values.get(i)</code>. */
	public void setValues(int[] obs, List values);

	public void setAllValues(Object value);

	public void addObsPropertyListener(ObsPropertyListener l);

	public void removeObsPropertyListener(ObsPropertyListener l);
}
