package com.ralnoro.servlet.tbeans.tableview.html;

/**
 * Whether the cells of a table view can be edited in the page, and whether a row is edited as a
 * whole (with an edit column) or cell by cell.
 */
public class TableEditController {
	private final TableView table;
	private boolean singleRowEditingEnabled = true;

	TableEditController(TableView table) {
		this.table = table;
	}

	public void setEditEnabled(boolean editEnabled) {
		table.setEditable(editEnabled);
	}

	public boolean isEditEnabled() {
		return table.isEditable();
	}

	public boolean isSingleRowEditingEnabled() {
		return singleRowEditingEnabled;
	}

	public void setSingleRowEditingEnabled(boolean singleRowEditingEnabled) {
		this.singleRowEditingEnabled = singleRowEditingEnabled;
	}
}
