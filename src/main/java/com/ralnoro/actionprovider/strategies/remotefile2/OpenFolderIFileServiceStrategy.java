package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * Opens the folder of the row, in a selector of the file service.
 */
public class OpenFolderIFileServiceStrategy extends OpenFolderStrategy {
	public OpenFolderIFileServiceStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "OPEN_FOLDER_IFILE_ACTION";
	}
}
