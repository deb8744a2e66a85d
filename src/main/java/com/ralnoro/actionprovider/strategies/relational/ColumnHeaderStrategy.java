package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

import java.util.Locale;

/**
 * The column header's own action: it names the column (its area value) and holds the column's menu; it runs nothing.
 */
public class ColumnHeaderStrategy extends BaseRelationalStrategy {
	public ColumnHeaderStrategy(boolean swing, RelationalActionUtil util) {
		super(swing, util);
	}

	public String getActionType() {
		return "COLUMN_HEADER_ACTION";
	}

	@Override
	protected void initialize() {
		addDynamicValueInfo("Name", "getAreaValue", null);
	}

	@Override
	protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
		super.initializeActionAttributes(action, areaType, locale);
		((HttpAction) action).setLink(false);
	}
}
