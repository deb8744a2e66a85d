/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

import java.util.EventObject;

/**
 * A change of a DataModel.
 */
public class DataModelEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int type;

	public DataModelEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
