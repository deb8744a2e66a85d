package com.ralnoro.models.datasources;

/**
 * A data source of the metadata server: a table, a cube or an information map.
 */
public interface DataSourceInterface {
	/** Data source types (bits of the dialogs' allowed-type masks). */
	long TABLE = 1L;
	long CUBE = 2L;
	long RELATIONAL_INFORMATION_MAP = 4L;
	long OLAP_INFORMATION_MAP = 8L;

	/** @return the fully qualified path of the data source in the metadata folders. */
	String getDataSourceLocation();

	long getDataSourceType();
}
