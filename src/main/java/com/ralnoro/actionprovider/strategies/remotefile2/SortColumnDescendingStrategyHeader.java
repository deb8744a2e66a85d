package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Sorts a file selector's table by the header's column, descending.
 */
public class SortColumnDescendingStrategyHeader extends com.ralnoro.actionprovider.strategies.relational.SortColumnDescendingStrategyHeader {
	public SortColumnDescendingStrategyHeader(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}
}
