/*
 * Builds the table view's commit action, type COMMIT_ACTION, with the hidden table attributes.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.EditRowCommand;

/**
 * Stores the edited value (parameter value) in the row's cell.
 */
public class CommitRowStrategy extends BaseRelationalStrategy {
	public CommitRowStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "COMMIT_ACTION";
	}

	@Override
	protected Object createCommand() {
		// The action is enabled only when this command, if it implements CommandStatusInterface,
		// reports STATUS_ENABLED.
		return new EditRowCommand(EditRowCommand.COMMIT);
	}
}
