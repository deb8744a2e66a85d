package com.ralnoro.graphics.components;

/**
 * A linked list of the variables (columns) that a chart uses in one role, such as its category
 * variables, outermost first.
 */
public class VariableList extends Variable {
	private VariableList next;

	public VariableList(String columnName, String label, int columnIndex) {
		super(columnName, label, columnIndex);
	}

	public VariableList getNext() {
		return next;
	}

	public void setNext(VariableList next) {
		this.next = next;
	}
}
