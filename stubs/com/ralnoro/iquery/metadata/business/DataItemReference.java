/*
 * Stand-in for the business query and OLAP server API: a business model keeps its data items and
 * the rows of its data in memory. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.iquery.metadata.business;

/** A data item that stands for another one of the model (a copy used in a query). */
public class DataItemReference extends DataItem {
	private final DataItem base;

	public DataItemReference(String id, DataItem base) {
		super(id, base.getName(), base.getStructure());
		this.base = base;
	}

	public DataItem getBaseDataItem() {
		return base;
	}
}
