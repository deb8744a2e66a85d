package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

import java.util.Locale;

/**
 * The menu of the edit actions (cut, copy, rename, delete, paste) of the row's file; it runs nothing.
 */
public class EditActionsStrategy extends BaseDataCellStrategy {
	public EditActionsStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "EDIT_ACTIONS_ACTION";
	}

	@Override
	protected Object createCommand() {
		return null;
	}

	@Override
	protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
		super.initializeActionAttributes(action, areaType, locale);
		((HttpAction) action).setLink(false);
	}
}
