package com.ralnoro.actionprovider.util.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;

import javax.swing.table.TableModel;

/**
 * Helpers of the relational table strategies: the values they show for a place of the table.
 */
public class RelationalActionUtil {
	/** @return the filter's area value, else the name of its column in its model. */
	public Object getAreaValue(ActionSupportFilter filter) {
		Object value = filter.getAttribute("areaValue");
		if (value != null)
			return value;
		Object model = filter.getAttribute("model");
		Object column = filter.getAttribute("column");
		if (model instanceof TableModel && column instanceof Integer && (Integer) column >= 0
				&& (Integer) column < ((TableModel) model).getColumnCount())
			return ((TableModel) model).getColumnName((Integer) column);
		return null;
	}
}
