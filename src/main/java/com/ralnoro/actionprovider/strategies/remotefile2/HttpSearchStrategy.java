package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * The search button's action: shows the files below the current folder whose names hold the text the page sends (parameter searchText).
 */
public class HttpSearchStrategy extends BaseDataCellStrategy {
	public HttpSearchStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "START_SEARCH_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.SEARCH;
	}
}
