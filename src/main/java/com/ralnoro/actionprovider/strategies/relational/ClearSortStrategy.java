/*
 * Builds the table view's clear-sort action, type CLEAR_SORT_ACTION, with a new SortCommand and
 * the hidden table attributes.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.SortCommand;

/**
 * Puts the table back in its model's order.
 */
public class ClearSortStrategy extends BaseRelationalStrategy {
	public ClearSortStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "CLEAR_SORT_ACTION";
	}

	@Override
	protected Object createCommand() {
		// getActionType is overridden, so EditClearSortStrategy passes
		// CLEAR_SORT_EDIT_ENABLED_ACTION here instead.
		return new SortCommand(getActionType(), SortCommand.CLEAR_SORT);
	}
}
