package com.ralnoro.graphics.components;

/**
 * What a chart's image shows where: its category variables and the zones of its data elements,
 * from which a page writes the image map.
 */
public class ChartImageMapInfo {
	private VariableList categoryVariableList;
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

	public void setDataElementValueZones(ChartValueZone[] dataElementValueZones) {
		this.dataElementValueZones = dataElementValueZones;
	}
}
