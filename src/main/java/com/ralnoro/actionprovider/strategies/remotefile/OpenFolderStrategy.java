package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's OpenFolderStrategy: it works as the second generation's.
 */
public class OpenFolderStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.OpenFolderStrategy {
	public OpenFolderStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
