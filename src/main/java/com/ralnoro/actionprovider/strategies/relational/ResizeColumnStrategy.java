package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.ColumnCommand;

/**
 * Gives the header's column the width the page sends (parameter width).
 */
public class ResizeColumnStrategy extends BaseRelationalStrategy {
	public ResizeColumnStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "RESIZE_COLUMN_ACTION";
	}

	@Override
	protected Object createCommand() {
		return new ColumnCommand(ColumnCommand.RESIZE);
	}
}
