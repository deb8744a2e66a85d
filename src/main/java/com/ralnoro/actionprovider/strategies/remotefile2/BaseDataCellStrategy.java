package com.ralnoro.actionprovider.strategies.remotefile2;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.strategies.BaseActionStrategy;
import com.ralnoro.actionprovider.util.remotefile2.RemoteFileActionUtil;

import java.util.Locale;

/**
 * The base of the actions on a file in a file selector's table; by itself it selects the file.
 * The action carries the model and row (hidden), and the file's location as the dynamic value
 * fullyQualifiedLocation, which URL templates use.
 */
public class BaseDataCellStrategy extends BaseActionStrategy {
	public BaseDataCellStrategy() {
	}

	public BaseDataCellStrategy(boolean swing, RemoteFileActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "SELECT_FILE_ACTION";
	}

	/** @return the operation of RemoteFileCommand that the action carries out. */
	protected int getOperation() {
		return RemoteFileCommand.SELECT;
	}

	@Override
	protected Object createCommand() {
		return new RemoteFileCommand(getOperation());
	}

	@Override
	protected void initialize() {
		addDynamicValueInfo("fullyQualifiedLocation", "getFullyQualifiedLocation", null);
	}

	@Override
	protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
		super.initializeActionAttributes(action, areaType, locale);
		for (String attribute : new String[] {"model", "row"}) {
			action.setAttribute(attribute, null);
			action.getAttributeDescriptor(attribute).setVisible(false);
		}
	}
}
