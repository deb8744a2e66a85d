package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's RenameStrategy: it works as the second generation's.
 */
public class RenameStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.RenameStrategy {
	public RenameStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
