/*
 * Builds the table view's move-left action, type MOVE_COLUMN_LEFT_ACTION, with the hidden table
 * attributes.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.ColumnCommand;

/**
 * Moves the header's column one place left.
 */
public class MoveColumnLeftStrategy extends BaseRelationalStrategy {
	public MoveColumnLeftStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "MOVE_COLUMN_LEFT_ACTION";
	}

	@Override
	protected Object createCommand() {
		// EditMoveColumnLeftStrategy inherits this method, so its actions carry the same MOVE_LEFT
		// command under another type.
		return new ColumnCommand(ColumnCommand.MOVE_LEFT);
	}
}
