/*
 * Holds one column's owning data source, name, label and type, all fixed at construction. toString
 * gives the name, so a list of columns shows their names.
 */
package com.ralnoro.models.datasources;

/**
 * A column of a data source: its name, label and type (NUMERIC or CHARACTER).
 */
public class DataSourceColumn implements DataSourceColumnInterface {
	private final DataSourceInterface dataSource;
	private final String name;
	private final String label;
	private final long type;

	public DataSourceColumn(DataSourceInterface dataSource, String name, String label, long type) {
		this.dataSource = dataSource;
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public String getColumnName() {
		return name;
	}

	public String getColumnLabel() {
		return label;
	}

	/**
	 * Returned as passed, for example NUMERIC (1) or CHARACTER (2). It can be tested against a
	 * column-type mask with &; the constructor does not check it.
	 */
	public long getColumnType() {
		return type;
	}

	public DataSourceInterface getDataSource() {
		return dataSource;
	}

	@Override
	public String toString() {
		return name;
	}
}
