package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * The folder combo box's entry that shows the last search's results again.
 */
public class DisplaySearchResultsStrategy extends BaseDataCellStrategy {
	public DisplaySearchResultsStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "DISPLAY_SEARCH_RESULTS_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.DISPLAY_SEARCH_RESULTS;
	}
}
