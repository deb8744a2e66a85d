package com.ralnoro.actionprovider.strategies.remotefile;

import com.ralnoro.actionprovider.util.remotefile.RemoteFileActionUtil;

/**
 * The first generation's EditActionsStrategy: it works as the second generation's.
 */
public class EditActionsStrategy extends com.ralnoro.actionprovider.strategies.remotefile2.EditActionsStrategy {
	public EditActionsStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}
}
