/*
 * An action strategy of type UPDATE_ACTION whose command is a new EditRowCommand in UPDATE mode.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.EditRowCommand;

/**
 * Stores a new value (parameter value) in the row's cell.
 */
public class UpdateRowStrategy extends BaseRelationalStrategy {
	public UpdateRowStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "UPDATE_ACTION";
	}

	@Override
	protected Object createCommand() {
		// The swing flag and util go unchanged to BaseRelationalStrategy.
		return new EditRowCommand(EditRowCommand.UPDATE);
	}
}
