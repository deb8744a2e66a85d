package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.strategies.BaseActionStrategy;

import java.util.Locale;

/**
 * The base of the table view strategies: the action carries the table's model, column model,
 * column and row, taken from the filter and not shown in its URL.
 */
public abstract class BaseRelationalStrategy extends BaseActionStrategy {
	protected BaseRelationalStrategy(boolean swing, Object util) {
		super(swing, util);
	}

	@Override
	protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
		super.initializeActionAttributes(action, areaType, locale);
		for (String attribute : new String[] {"model", "columnModel", "column", "row"}) {
			action.setAttribute(attribute, null);
			action.getAttributeDescriptor(attribute).setVisible(false);
		}
	}
}
