package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Moves a column of a table whose cells can be edited one place right.
 */
public class EditMoveColumnRightStrategy extends MoveColumnRightStrategy {
	public EditMoveColumnRightStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "MOVE_COLUMN_RIGHT_EDIT_ENABLED_ACTION";
	}
}
