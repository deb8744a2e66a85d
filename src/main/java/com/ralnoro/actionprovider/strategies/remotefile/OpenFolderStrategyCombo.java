package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's OpenFolderStrategyCombo: it works as the second generation's.
 */
public class OpenFolderStrategyCombo extends com.ralnoro.actionprovider.strategies.remotefile2.OpenFolderStrategyCombo {
	public OpenFolderStrategyCombo(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
