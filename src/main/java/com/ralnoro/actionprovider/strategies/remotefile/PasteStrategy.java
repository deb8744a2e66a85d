package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's PasteStrategy: it works as the second generation's.
 */
public class PasteStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.PasteStrategy {
	public PasteStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
