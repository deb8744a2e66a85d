package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Ascending sort from the column header of a file selector's table.
 */
public class SortColumnAscendingStrategyHeader extends SortColumnAscendingStrategy {
	public SortColumnAscendingStrategyHeader(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "SORT_COLUMN_ASCENDING_ACTION";
	}
}
