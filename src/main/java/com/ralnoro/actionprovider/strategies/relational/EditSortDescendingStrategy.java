package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Descending sort of a table whose cells can be edited.
 */
public class EditSortDescendingStrategy extends SortColumnDescendingStrategy {
	public EditSortDescendingStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "SORT_COLUMN_DESCENDING_EDIT_ENABLED_ACTION";
	}
}
