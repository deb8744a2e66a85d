package com.ralnoro.graphics.components;

/**
 * A linked list of the variables (columns) that a chart uses in one role, such as its category
 * variables, outermost first.
 */
public class VariableList {
	private String columnName;
	private String label;
	private int columnIndex = -1;
	private VariableList next;

	public VariableList(String columnName, String label, int columnIndex) {
		this.columnName = columnName;
		this.label = label;
		this.columnIndex = columnIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getLabel() {
		return label;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public VariableList getNext() {
		return next;
	}

	public void setNext(VariableList next) {
		this.next = next;
	}
}
