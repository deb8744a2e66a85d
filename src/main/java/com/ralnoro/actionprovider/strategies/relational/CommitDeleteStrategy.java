/*
 * Builds the table view's commit-delete action, type COMMIT_DELETE_ACTION, with the hidden table
 * attributes.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.EditRowCommand;

/**
 * Carries out the deletion of the row.
 */
public class CommitDeleteStrategy extends BaseRelationalStrategy {
	public CommitDeleteStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "COMMIT_DELETE_ACTION";
	}

	@Override
	protected Object createCommand() {
		// Same DELETE command as HttpDeleteRowStrategy; only the action type and the bundle key
		// for its name differ.
		return new EditRowCommand(EditRowCommand.DELETE);
	}
}
