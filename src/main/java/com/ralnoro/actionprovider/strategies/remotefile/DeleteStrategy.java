package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's DeleteStrategy: it works as the second generation's.
 */
public class DeleteStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.DeleteStrategy {
	public DeleteStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
