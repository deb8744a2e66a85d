/*
 * Gives BaseDataCellStrategy the DELETE operation under type DELETE_ACTION, so RemoteFileCommand
 * enables it only when the row resolves to a file node.
 */
package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * Deletes the row's file.
 */
public class DeleteStrategy extends BaseDataCellStrategy {
	public DeleteStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "DELETE_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.DELETE;
	}
}
