/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

/**
 * Listener of an observation property model.
 */
public interface ObsPropertyListener {

	public void obsPropertyChanged(ObsPropertyEvent event);
}
