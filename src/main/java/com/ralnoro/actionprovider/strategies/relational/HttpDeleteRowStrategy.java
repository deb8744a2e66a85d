/*
 * Builds the table view's delete action, type DELETE_ACTION, with the hidden table attributes.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.EditRowCommand;

/**
 * Deletes the row.
 */
public class HttpDeleteRowStrategy extends BaseRelationalStrategy {
	public HttpDeleteRowStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "DELETE_ACTION";
	}

	@Override
	protected Object createCommand() {
		// Same command as CommitDeleteStrategy; the different action type gives the action another
		// name, from key DELETE_ACTION.txt.
		return new EditRowCommand(EditRowCommand.DELETE);
	}
}
