package com.ralnoro.actionprovider.support.graphics;

import javax.swing.table.TableModel;

/**
 * Finds the model's column whose name is the attribute's name, case ignored; null when there is
 * none.
 */
public class DefaultColumnNameResolver extends ColumnNameResolver {
	@Override
	public String getColumnName(TableModel model, String attributeName) {
		for (int i = 0; i < model.getColumnCount(); i++) {
			if (model.getColumnName(i).equalsIgnoreCase(attributeName))
				return model.getColumnName(i);
		}
		return null;
	}
}
