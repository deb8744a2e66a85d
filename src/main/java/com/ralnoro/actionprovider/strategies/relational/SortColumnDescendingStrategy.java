/*
 * Builds the table view's descending-sort action, type SORT_COLUMN_DESCENDING_ACTION, with the
 * hidden table attributes.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.SortCommand;

/**
 * Sorts the table by the header's column, descending.
 */
public class SortColumnDescendingStrategy extends BaseRelationalStrategy {
	public SortColumnDescendingStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "SORT_COLUMN_DESCENDING_ACTION";
	}

	@Override
	protected Object createCommand() {
		// getActionType is overridden, so EditSortDescendingStrategy passes
		// SORT_COLUMN_DESCENDING_EDIT_ENABLED_ACTION here; SortColumnDescendingStrategyHeader
		// passes the same type as this class.
		return new SortCommand(getActionType(), SortCommand.SORT_DESCENDING);
	}
}
