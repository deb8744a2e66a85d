/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

/**
 * A change of the variables of a DataModel: type 2 changed.
 */
public class VarDataEvent extends DataModelEvent {
	private static final long serialVersionUID = 1L;
	private final int fromIndex;
	private final int toIndex;

	public VarDataEvent(Object source, int type, int fromIndex, int toIndex) {
		super(source, type);
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public int getToIndex() {
		return toIndex;
	}
}
