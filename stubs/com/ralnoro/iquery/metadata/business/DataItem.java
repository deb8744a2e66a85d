/*
 * Stand-in for the business query and OLAP server API: a business model keeps its data items and
 * the rows of its data in memory. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.InvalidIDException;

/** A data item of a business model: a category or a measure, read from a column of its rows. */
public class DataItem {
	private final String id;
	private final String name;
	private final StructureOfDataItem structure;

	public DataItem(String id, String name, StructureOfDataItem structure) {
		this.id = id;
		this.name = name;
		this.structure = structure;
	}

	public String getID() throws InvalidIDException {
		if (id == null || id.isEmpty())
			throw new InvalidIDException("Data item " + name + " has no id");
		return id;
	}

	public String getName() {
		return name;
	}

	public StructureOfDataItem getStructure() {
		return structure;
	}

	@Override
	public String toString() {
		return name;
	}
}
