package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's CutStrategy: it works as the second generation's.
 */
public class CutStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.CutStrategy {
	public CutStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
