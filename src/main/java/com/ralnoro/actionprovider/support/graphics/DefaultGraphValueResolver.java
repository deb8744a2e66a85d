package com.ralnoro.actionprovider.support.graphics;

import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.graphics.components.VariableList;

/**
 * Reads a category value of a chart's data element: the value at the place of the column among
 * the chart's category variables.
 */
public class DefaultGraphValueResolver extends GraphValueResolver {
	@Override
	public Object getValueAt(Object imageMapInfo, Integer row, String columnName) {
		if (!(imageMapInfo instanceof ChartImageMapInfo) || row == null || columnName == null)
			return null;
		ChartImageMapInfo info = (ChartImageMapInfo) imageMapInfo;
		ChartValueZone[] zones = info.getDataElementValueZones();
		if (row < 0 || row >= zones.length)
			return null;
		ValueList value = zones[row].getCategoryValue();
		for (VariableList variable = info.getCategoryVariableList(); variable != null && value != null;
				variable = variable.getNext(), value = value.getNext()) {
			if (columnName.equalsIgnoreCase(variable.getColumnName()))
				return value.getValue();
		}
		return null;
	}
}
