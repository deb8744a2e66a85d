/*
 * Holds, as plain fields set and read with no checks or copying, the category and response
 * variables of a chart and the shapes its labels and data elements cover. Each list field is the
 * head of a linked list walked through getNext, so one field carries every entry of its role, and
 * each stays null until set. The data element zones start as an empty array, so a reader can loop
 * over them before any are set.
 */
package com.ralnoro.graphics.components;

/**
 * What a chart's image shows where: its category and response variables, the zones of its
 * labels and of its data elements, from which a page writes the image map.
 */
public class ChartImageMapInfo {
	private VariableList categoryVariableList;
	/**
	 * Each zone's category ValueList holds one value per variable of categoryVariableList, in the
	 * same order.
	 */
	private ChartValueZone[] dataElementValueZones = new ChartValueZone[0];

	public VariableList getCategoryVariableList() {
		return categoryVariableList;
	}

	public void setCategoryVariableList(VariableList categoryVariableList) {
		this.categoryVariableList = categoryVariableList;
	}

	public ChartValueZone[] getDataElementValueZones() {
		return dataElementValueZones;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show here; passing null
	 * replaces the empty default with null.
	 */
	public void setDataElementValueZones(ChartValueZone[] dataElementValueZones) {
		this.dataElementValueZones = dataElementValueZones;
	}

	private LabelZoneList categoryLabelZoneList;

	public LabelZoneList getCategoryLabelZoneList() {
		return categoryLabelZoneList;
	}

	public void setCategoryLabelZoneList(LabelZoneList categoryLabelZoneList) {
		this.categoryLabelZoneList = categoryLabelZoneList;
	}

	private LabelZoneList subgroupLabelZoneList;

	public LabelZoneList getSubgroupLabelZoneList() {
		return subgroupLabelZoneList;
	}

	public void setSubgroupLabelZoneList(LabelZoneList subgroupLabelZoneList) {
		this.subgroupLabelZoneList = subgroupLabelZoneList;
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

	private LabelZoneList responseLabelZoneList;

	public LabelZoneList getResponseLabelZoneList() {
		return responseLabelZoneList;
	}

	public void setResponseLabelZoneList(LabelZoneList responseLabelZoneList) {
		this.responseLabelZoneList = responseLabelZoneList;
	}

	private LabelZoneList response2LabelZoneList;

	public LabelZoneList getResponse2LabelZoneList() {
		return response2LabelZoneList;
	}

	public void setResponse2LabelZoneList(LabelZoneList response2LabelZoneList) {
		this.response2LabelZoneList = response2LabelZoneList;
	}

	/**
	 * The response and response2 variables each pair with their own label zone list, held in the
	 * matching fields above.
	 */
	private AnalysisVariableList responseVariableList;

	public AnalysisVariableList getResponseVariableList() {
		return responseVariableList;
	}

	public void setResponseVariableList(AnalysisVariableList responseVariableList) {
		this.responseVariableList = responseVariableList;
	}

	private AnalysisVariableList response2VariableList;

	public AnalysisVariableList getResponse2VariableList() {
		return response2VariableList;
	}

	public void setResponse2VariableList(AnalysisVariableList response2VariableList) {
		this.response2VariableList = response2VariableList;
	}
}
