package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Ascending sort of a table whose cells can be edited.
 */
public class EditSortAscendingStrategy extends SortColumnAscendingStrategy {
	public EditSortAscendingStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "SORT_COLUMN_ASCENDING_EDIT_ENABLED_ACTION";
	}
}
