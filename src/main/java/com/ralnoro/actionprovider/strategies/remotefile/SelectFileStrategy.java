package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's SelectFileStrategy: it works as the second generation's.
 */
public class SelectFileStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.BaseDataCellStrategy {
	public SelectFileStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
