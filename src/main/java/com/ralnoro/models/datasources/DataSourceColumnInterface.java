package com.ralnoro.models.datasources;

/**
 * A column (or information map data item) of a data source.
 */
public interface DataSourceColumnInterface {
	/** Column types (bits of the column-type masks). */
	long NUMERIC = 1L;
	long CHARACTER = 2L;

	String getColumnName();

	String getColumnLabel();

	long getColumnType();

	DataSourceInterface getDataSource();
}
