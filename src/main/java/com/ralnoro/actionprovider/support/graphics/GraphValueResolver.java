package com.ralnoro.actionprovider.support.graphics;

/**
 * Reads the value of a column for a data element of a graph from its image map information; the
 * base reads none.
 */
public class GraphValueResolver {
	public Object getValueAt(Object imageMapInfo, Integer row, String columnName) {
		return null;
	}
}
