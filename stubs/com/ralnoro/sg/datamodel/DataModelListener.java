/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

/**
 * Listener of the changes of a DataModel.
 */
public interface DataModelListener {

	public void obsChanged(DataModelEvent event);

	public void varChanged(DataModelEvent event);

	public void valueChanged(DataModelEvent event);
}
