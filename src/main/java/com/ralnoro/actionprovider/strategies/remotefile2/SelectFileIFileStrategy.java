package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * Selects the file of the row, in a selector of the file service.
 */
public class SelectFileIFileStrategy extends SelectFileStrategy {
	public SelectFileIFileStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "SELECT_FILE_IFILE_ACTION";
	}
}
