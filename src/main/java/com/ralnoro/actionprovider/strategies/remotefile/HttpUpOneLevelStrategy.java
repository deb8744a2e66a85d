package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's HttpUpOneLevelStrategy: it works as the second generation's.
 */
public class HttpUpOneLevelStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.HttpUpOneLevelStrategy {
	public HttpUpOneLevelStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
