package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.actionprovider.ActionSupportFilter;

/**
 * The filter of a table view's place: besides the area, the row of the table's model (before
 * any sorting of the view) that the place belongs to, also given as the attribute "row".
 */
public class TableViewActionSupportFilter extends ActionSupportFilter {
	private int modelRow = -1;

	public TableViewActionSupportFilter(Object actionSupportType, String areaType, Object viewer) {
		super(actionSupportType, areaType, viewer);
	}

	public int getModelRow() {
		return modelRow;
	}

	public void setModelRow(int modelRow) {
		this.modelRow = modelRow;
		getAttributes().put("row", modelRow);
	}
}
