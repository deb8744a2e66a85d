/*
 * Holds a data source's location and type bit, both fixed at construction. The location alone
 * serves as its identity, its hash and its text.
 */
package com.ralnoro.models.datasources;

/**
 * A data source named by its location and type.
 */
public class DataSource implements DataSourceInterface {
	private final String location;
	private final long type;

	public DataSource(String location, long type) {
		this.location = location;
		this.type = type;
	}

	public String getDataSourceLocation() {
		return location;
	}

	public long getDataSourceType() {
		return type;
	}

	/**
	 * Equal to any DataSourceInterface with the same location, whatever either type is. For
	 * example, a TABLE and a CUBE at one path compare equal. A null location throws here and in
	 * hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof DataSourceInterface && location.equals(((DataSourceInterface) o).getDataSourceLocation());
	}

	@Override
	public int hashCode() {
		return location.hashCode();
	}

	@Override
	public String toString() {
		return location;
	}
}
