package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * Renames the row's file to the name the page sends (parameter newName).
 */
public class RenameStrategy extends BaseDataCellStrategy {
	public RenameStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "RENAME_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.RENAME;
	}
}
