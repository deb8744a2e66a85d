package com.ralnoro.actionprovider.support.graphics;

import javax.swing.table.TableModel;

/**
 * Finds the column of a table model that an action attribute stands for; the base takes the
 * attribute's name as the column name.
 */
public class ColumnNameResolver {
	public String getColumnName(TableModel model, String attributeName) {
		return attributeName;
	}
}
