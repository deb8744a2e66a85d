package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Moves a column of a table whose cells can be edited one place left.
 */
public class EditMoveColumnLeftStrategy extends MoveColumnLeftStrategy {
	public EditMoveColumnLeftStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "MOVE_COLUMN_LEFT_EDIT_ENABLED_ACTION";
	}
}
