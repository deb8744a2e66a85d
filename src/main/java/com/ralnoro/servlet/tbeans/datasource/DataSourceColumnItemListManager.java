package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.servlet.tbeans.itemlistmanager.TableItemListManager;

/**
 * The columns picked in a data source column picker of several columns.
 */
public class DataSourceColumnItemListManager extends TableItemListManager {
	private static final long serialVersionUID = 1L;
}
