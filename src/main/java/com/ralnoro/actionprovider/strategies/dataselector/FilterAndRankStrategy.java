package com.ralnoro.actionprovider.strategies.dataselector;

import com.ralnoro.actionprovider.ActionProviderSelectorActionPool;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.strategies.BaseActionStrategy;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * Filter and rank of a data selector's axis or column. The action opens the viewer's
 * dialog for it: it runs no command on the server but leads out of the viewer, through the URL
 * template the viewer gives it, with the model and column of the place (hidden) and the column's
 * name (areaValue).
 */
public class FilterAndRankStrategy extends BaseActionStrategy {
	public FilterAndRankStrategy(boolean swing, SelectorActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "FILTER_AND_RANK_SELECTOR_ACTION";
	}

	@Override
	protected HttpAction newAction() {
		return ActionProviderSelectorActionPool.getSelectorAction();
	}

	@Override
	protected void initialize() {
		addDynamicValueInfo("areaValue", "getAreaValue", null);
	}

	@Override
	protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
		super.initializeActionAttributes(action, areaType, locale);
		((HttpAction) action).setExternal(true);
		for (String attribute : new String[] {"model", "column"}) {
			action.setAttribute(attribute, null);
			action.getAttributeDescriptor(attribute).setVisible(false);
		}
	}
}
