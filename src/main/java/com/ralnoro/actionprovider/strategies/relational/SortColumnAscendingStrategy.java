/*
 * Builds the table view's ascending-sort action, type SORT_COLUMN_ASCENDING_ACTION, with the
 * hidden table attributes.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.SortCommand;

/**
 * Sorts the table by the header's column, ascending.
 */
public class SortColumnAscendingStrategy extends BaseRelationalStrategy {
	public SortColumnAscendingStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "SORT_COLUMN_ASCENDING_ACTION";
	}

	@Override
	protected Object createCommand() {
		// getActionType is overridden, so EditSortAscendingStrategy passes
		// SORT_COLUMN_ASCENDING_EDIT_ENABLED_ACTION here; SortColumnAscendingStrategyHeader passes
		// the same type as this class.
		return new SortCommand(getActionType(), SortCommand.SORT_ASCENDING);
	}
}
