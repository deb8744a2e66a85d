package com.ralnoro.graphics.components;

/**
 * A linked list of the analysis (response) variables of a chart.
 */
public class AnalysisVariableList extends VariableList {
	public AnalysisVariableList(String columnName, String label, int columnIndex) {
		super(columnName, label, columnIndex);
	}
}
