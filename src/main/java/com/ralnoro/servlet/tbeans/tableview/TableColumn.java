package com.ralnoro.servlet.tbeans.tableview;

/**
 * A column of a table view: the model column it shows (getModelIndex) and its header.
 */
public class TableColumn extends javax.swing.table.TableColumn {
	private static final long serialVersionUID = 1L;

	public TableColumn(int modelIndex) {
		super(modelIndex);
	}
}
