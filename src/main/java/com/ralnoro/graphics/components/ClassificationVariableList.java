package com.ralnoro.graphics.components;

/**
 * A linked list of the classification (category) variables of a chart.
 */
public class ClassificationVariableList extends VariableList {
	public ClassificationVariableList(String columnName, String label, int columnIndex) {
		super(columnName, label, columnIndex);
	}
}
