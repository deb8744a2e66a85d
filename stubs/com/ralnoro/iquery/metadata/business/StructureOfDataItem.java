/*
 * Stand-in for the business query and OLAP server API: a business model keeps its data items and
 * the rows of its data in memory. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.iquery.metadata.business;

/** Whether a data item is a category (a dimension) or a measure. */
public class StructureOfDataItem {
	public static final StructureOfDataItem STRUCTURE_CATEGORY = new StructureOfDataItem("CATEGORY");
	public static final StructureOfDataItem STRUCTURE_MEASURE = new StructureOfDataItem("MEASURE");

	private final String name;

	private StructureOfDataItem(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
