package com.ralnoro.graphics.components;

/**
 * A linked list of the variables of a plot's axis.
 */
public class PlotVariableList extends VariableList {
	public PlotVariableList(String columnName, String label, int columnIndex) {
		super(columnName, label, columnIndex);
	}
}
