package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Clears the sort of a table whose cells can be edited.
 */
public class EditClearSortStrategy extends ClearSortStrategy {
	public EditClearSortStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "CLEAR_SORT_EDIT_ENABLED_ACTION";
	}
}
