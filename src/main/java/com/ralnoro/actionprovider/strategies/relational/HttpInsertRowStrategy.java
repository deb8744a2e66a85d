package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.EditRowCommand;

/**
 * Inserts an empty row after the row (at the end without one).
 */
public class HttpInsertRowStrategy extends BaseRelationalStrategy {
	public HttpInsertRowStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "INSERT_ACTION";
	}

	@Override
	protected Object createCommand() {
		return new EditRowCommand(EditRowCommand.INSERT);
	}
}
