package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * The toolbar's action that opens the folder above the current one.
 */
public class HttpUpOneLevelStrategy extends BaseDataCellStrategy {
	public HttpUpOneLevelStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "UP_ONE_LEVEL_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.UP_ONE_LEVEL;
	}
}
