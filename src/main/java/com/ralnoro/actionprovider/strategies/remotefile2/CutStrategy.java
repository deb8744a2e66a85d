package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * Cuts the row's file: the next paste moves it.
 */
public class CutStrategy extends BaseDataCellStrategy {
	public CutStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "CUT_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.CUT;
	}
}
