package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's StartSearchStrategy: it works as the second generation's.
 */
public class StartSearchStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.HttpSearchStrategy {
	public StartSearchStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
