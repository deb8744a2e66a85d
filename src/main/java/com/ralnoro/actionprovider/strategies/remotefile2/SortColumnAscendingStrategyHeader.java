package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Sorts a file selector's table by the header's column, ascending.
 */
public class SortColumnAscendingStrategyHeader extends com.ralnoro.actionprovider.strategies.relational.SortColumnAscendingStrategyHeader {
	public SortColumnAscendingStrategyHeader(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}
}
