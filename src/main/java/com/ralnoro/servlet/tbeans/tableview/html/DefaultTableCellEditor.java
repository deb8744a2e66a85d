package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.tableview.TableCellEditor;

/**
 * A cell editor whose control is set after it is made.
 */
public class DefaultTableCellEditor extends TableCellEditor {
	public DefaultTableCellEditor() {
		super(null);
	}
}
