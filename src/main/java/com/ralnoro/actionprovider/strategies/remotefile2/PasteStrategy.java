package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

/**
 * Pastes the cut or copied file into the current folder.
 */
public class PasteStrategy extends BaseDataCellStrategy {
	public PasteStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "PASTE_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.PASTE;
	}
}
