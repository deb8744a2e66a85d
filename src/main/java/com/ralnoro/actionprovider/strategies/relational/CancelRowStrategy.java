/*
 * Builds the table view's cancel action: type CANCEL_ACTION, a name from bundle key
 * CANCEL_ACTION.txt, and the hidden table attributes from BaseRelationalStrategy.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.EditRowCommand;

/**
 * Drops the row's edit; the model keeps its values.
 */
public class CancelRowStrategy extends BaseRelationalStrategy {
	public CancelRowStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "CANCEL_ACTION";
	}

	@Override
	protected Object createCommand() {
		// Called by each createAction, so no two actions share a command.
		return new EditRowCommand(EditRowCommand.CANCEL);
	}
}
