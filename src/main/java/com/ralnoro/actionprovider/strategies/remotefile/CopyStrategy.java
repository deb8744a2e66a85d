package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's CopyStrategy: it works as the second generation's.
 */
public class CopyStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.CopyStrategy {
	public CopyStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
