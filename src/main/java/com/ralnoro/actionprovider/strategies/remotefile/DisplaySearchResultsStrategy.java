package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's DisplaySearchResultsStrategy: it works as the second generation's.
 */
public class DisplaySearchResultsStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.DisplaySearchResultsStrategy {
	public DisplaySearchResultsStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
