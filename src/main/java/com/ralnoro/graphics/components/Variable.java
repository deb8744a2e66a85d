package com.ralnoro.graphics.components;

/**
 * A variable (column) that a graph uses: its column's name and index in the data model, and the
 * label the graph shows for it.
 */
public class Variable {
	private final String columnName;
	private final String label;
	private final int columnIndex;

	public Variable(String columnName, String label, int columnIndex) {
		this.columnName = columnName;
		this.label = label;
		this.columnIndex = columnIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	/** @return the label, or null when the graph shows the column name. */
	public String getLabel() {
		return label;
	}

	/** @return the column's index in the model, or -1 when the graph finds it by name. */
	public int getColumnIndex() {
		return columnIndex;
	}
}
