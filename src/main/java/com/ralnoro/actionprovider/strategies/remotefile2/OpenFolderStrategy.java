/*
 * Gives BaseDataCellStrategy the OPEN_FOLDER operation under type OPEN_FOLDER_ACTION;
 * RemoteFileCommand enables it, and opens anything, only when the row's node is a folder.
 */
package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * Opens the folder of the row.
 */
public class OpenFolderStrategy extends BaseDataCellStrategy {
	public OpenFolderStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "OPEN_FOLDER_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.OPEN_FOLDER;
	}
}
