package com.ralnoro.actionprovider.support.tableview;

/**
 * The areas of a table view in which actions are offered.
 */
public interface TableViewAreaInterface {
	String COLUMN_HEADER_AREA = "COLUMN_HEADER_AREA";
	String DATA_CELL_AREA = "DATA_CELL_AREA";
	String EDIT_COLUMN_AREA = "EDIT_COLUMN_AREA";
	String EDIT_ROW_AREA = "EDIT_ROW_AREA";
}
