package com.ralnoro.servlet.tbeans.tableview;

/**
 * The editor of a table view's cell, holding the control that edits its contents.
 */
public class TableCellEditor {
	private TableCellContentsEditor contentsEditor;

	public TableCellEditor(TableCellContentsEditor contentsEditor) {
		this.contentsEditor = contentsEditor;
	}

	public void setTableCellContentsEditor(TableCellContentsEditor contentsEditor) {
		this.contentsEditor = contentsEditor;
	}

	public TableCellContentsEditor getTableCellContentsEditor() {
		return contentsEditor;
	}
}
