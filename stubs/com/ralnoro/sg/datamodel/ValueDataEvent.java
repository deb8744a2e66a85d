/*
 * Stand-in for the host application's data model, which SGDataFilter reads: a small in-memory
 * table with observation property models and change events.
 */
package com.ralnoro.sg.datamodel;

/**
 * A change of <code>count</code> values of one variable from one observation on, with the old
 * values.
 */
public class ValueDataEvent extends DataModelEvent {
	private static final long serialVersionUID = 1L;
	private final int varIndex;
	private final int obsIndex;
	private final int count;
	private final Object[] values;

	public ValueDataEvent(Object source, int varIndex, int obsIndex, int count, Object[] values) {
		super(source, 0);
		this.varIndex = varIndex;
		this.obsIndex = obsIndex;
		this.count = count;
		this.values = values;
	}

	public int getVarIndex() {
		return varIndex;
	}

	public int getObsIndex() {
		return obsIndex;
	}

	public int getCount() {
		return count;
	}

	public Object[] getValues() {
		return values;
	}
}
