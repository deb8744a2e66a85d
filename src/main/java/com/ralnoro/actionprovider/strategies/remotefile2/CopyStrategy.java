package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * Copies the row's file: the next paste copies it.
 */
public class CopyStrategy extends BaseDataCellStrategy {
	public CopyStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "COPY_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.COPY;
	}
}
