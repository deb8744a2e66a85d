package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Descending sort from the column header of a file selector's table.
 */
public class SortColumnDescendingStrategyHeader extends SortColumnDescendingStrategy {
	public SortColumnDescendingStrategyHeader(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "SORT_COLUMN_DESCENDING_ACTION";
	}
}
