/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

/**
 * A model of derived data kept on a DataModel.
 */
public interface DataPropertyModel {

	public DataModel getDataModel();

	public int getNumListeners();
}
