/*
 * Holds, as plain fields each null until set, the X, Y and Y2 variables of a plot and the label
 * zones of its axes, groups, rows and columns. Each field is the head of a linked list walked
 * through getNext. Setters store the reference as given and getters hand back that same object, so
 * nothing here guards against later changes to a list.
 */
package com.ralnoro.graphics.components;

/**
 * What a plot's image shows where: its X, Y and Y2 variables and the zones of its labels, from
 * which a page writes the image map.
 */
public class PlotImageMapInfo {
	private LabelZoneList xLabelZoneList;

	public LabelZoneList getXLabelZoneList() {
		return xLabelZoneList;
	}

	public void setXLabelZoneList(LabelZoneList xLabelZoneList) {
		this.xLabelZoneList = xLabelZoneList;
	}

	private LabelZoneList yLabelZoneList;

	public LabelZoneList getYLabelZoneList() {
		return yLabelZoneList;
	}

	public void setYLabelZoneList(LabelZoneList yLabelZoneList) {
		this.yLabelZoneList = yLabelZoneList;
	}

	private LabelZoneList y2LabelZoneList;

	public LabelZoneList getY2LabelZoneList() {
		return y2LabelZoneList;
	}

	public void setY2LabelZoneList(LabelZoneList y2LabelZoneList) {
		this.y2LabelZoneList = y2LabelZoneList;
	}

	private LabelZoneList groupLabelZoneList;

	public LabelZoneList getGroupLabelZoneList() {
		return groupLabelZoneList;
	}

	public void setGroupLabelZoneList(LabelZoneList groupLabelZoneList) {
		this.groupLabelZoneList = groupLabelZoneList;
	}

	private LabelZoneList columnLabelZoneList;

	public LabelZoneList getColumnLabelZoneList() {
		return columnLabelZoneList;
	}

	public void setColumnLabelZoneList(LabelZoneList columnLabelZoneList) {
		this.columnLabelZoneList = columnLabelZoneList;
	}

	private LabelZoneList rowLabelZoneList;

	public LabelZoneList getRowLabelZoneList() {
		return rowLabelZoneList;
	}

	public void setRowLabelZoneList(LabelZoneList rowLabelZoneList) {
		this.rowLabelZoneList = rowLabelZoneList;
	}

	/**
	 * Each axis keeps its variables as its own PlotVariableList, so X, Y and Y2 can hold different
	 * numbers of variables.
	 */
	private PlotVariableList xVariableList;

	public PlotVariableList getXVariableList() {
		return xVariableList;
	}

	public void setXVariableList(PlotVariableList xVariableList) {
		this.xVariableList = xVariableList;
	}

	private PlotVariableList yVariableList;

	public PlotVariableList getYVariableList() {
		return yVariableList;
	}

	public void setYVariableList(PlotVariableList yVariableList) {
		this.yVariableList = yVariableList;
	}

	/**
	 * Nothing ties the fields together, so the Y2 variables and Y2 label zones may stay null while
	 * the rest are set.
	 */
	private PlotVariableList y2VariableList;

	public PlotVariableList getY2VariableList() {
		return y2VariableList;
	}

	public void setY2VariableList(PlotVariableList y2VariableList) {
		this.y2VariableList = y2VariableList;
	}
}
