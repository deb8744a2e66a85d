/*
 * Opens the folder at the location attribute rather than a row's file: it shares
 * OPEN_FOLDER_ACTION with OpenFolderStrategy but uses OPEN_LOCATION.
 */
package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

import java.util.Locale;

/**
 * The folder combo box's action: opens the folder chosen in it (attribute location).
 */
public class OpenFolderStrategyCombo extends BaseDataCellStrategy {
	public OpenFolderStrategyCombo(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	@Override
	public String getActionType() {
		return "OPEN_FOLDER_ACTION";
	}

	@Override
	protected int getOperation() {
		return RemoteFileCommand.OPEN_LOCATION;
	}

	@Override
	protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
		super.initializeActionAttributes(action, areaType, locale);
		// Adds location, null at first, beside the model and row attributes the base sets;
		// getCommandStatus disables the action while the filter's location is null.
		action.setAttribute("location", null);
	}
}
