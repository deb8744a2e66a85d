package com.ralnoro.actionprovider.support.dataselectors;

/**
 * The areas of a data selector's menu bar and of the axis headers it acts on.
 */
public interface MenuBarAreaInterface {
	String SELECTOR_AREA = "SELECTOR_AREA";
	String ROW_HEADER_AREA = "ROW_HEADER_AREA";
	String COLUMN_HEADER_AREA = "COLUMN_HEADER_AREA";
}
