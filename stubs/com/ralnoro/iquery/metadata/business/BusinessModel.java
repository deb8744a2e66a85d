/*
 * Stand-in for the business query and OLAP server API: a business model keeps its data items and
 * the rows of its data in memory. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A business model: its data items and its data, one value a data item in each row. */
public class BusinessModel {
	private final String name;
	private final List<DataItem> dataItems = new ArrayList<>();
	private final List<Object[]> rows = new ArrayList<>();

	public BusinessModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public DataItem addDataItem(String id, String name, StructureOfDataItem structure) {
		DataItem item = new DataItem(id, name, structure);
		dataItems.add(item);
		return item;
	}

	public List<DataItem> getDataItems() {
		return Collections.unmodifiableList(dataItems);
	}

	/** Adds a row: its values in the order of the data items. */
	public void addRow(Object... values) {
		rows.add(values.clone());
	}

	public List<Object[]> getRows() {
		return Collections.unmodifiableList(rows);
	}

	/** @return the value of the item (or of the item it references) in a row. */
	public Object getValue(Object[] row, DataItem item) {
		DataItem base = item instanceof DataItemReference ? ((DataItemReference) item).getBaseDataItem() : item;
		int index = dataItems.indexOf(base);
		return index < 0 || index >= row.length ? null : row[index];
	}
}
