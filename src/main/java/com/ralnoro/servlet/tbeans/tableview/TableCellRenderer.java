package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.actionprovider.ActionList;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes one cell of a table view (the whole td element) for the cell's value.
 */
public interface TableCellRenderer {
	void write(PrintWriter out, AbstractBaseTableView tableview, Object obj, String rowSelectionKey, ActionList actions)
			throws IOException;
}
