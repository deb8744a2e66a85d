package com.ralnoro.servlet.tbeans.valuepicker;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.servlet.tbeans.tableview.html.TableViewComposite;

/**
 * The table of a value picker's values, each cell formatted for the picker's data type.
 */
public class ValuePickerTableViewComposite extends TableViewComposite {
	private static final long serialVersionUID = 1L;

	public ValuePickerTableViewComposite(DataTypeInterface dataType) {
		tableView.setDefaultRenderer(new ValuePickerTableCellRenderer(dataType));
	}
}
