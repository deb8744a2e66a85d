package com.ralnoro.servlet.tbeans.tableview;

import javax.swing.table.DefaultTableColumnModel;

/**
 * The columns of a table view in the order they are shown.
 */
public class TableColumnModel extends DefaultTableColumnModel {
	private static final long serialVersionUID = 1L;

	@Override
	public TableColumn getColumn(int index) {
		return (TableColumn) super.getColumn(index);
	}
}
