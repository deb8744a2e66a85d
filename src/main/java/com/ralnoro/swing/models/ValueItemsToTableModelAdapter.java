package com.ralnoro.swing.models;

import com.ralnoro.models.itemlistmanager.InsertRowInterface;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * A list of value items as a table: a row per item, in the columns set (LABEL, the item, by
 * default; VALUE, its value), named as set or by their keys. Rows can be inserted, removed and moved.
 */
public class ValueItemsToTableModelAdapter extends AbstractTableModel implements InsertRowInterface {
	private static final long serialVersionUID = 1L;

	private final List items;
	private List<String> columns = new ArrayList<>(List.of("LABEL"));
	private final Map<Integer, String> columnNames = new HashMap<>();

	public ValueItemsToTableModelAdapter(ArrayList items) {
		this.items = items;
	}

	/** @return the items, in row order. */
	public List getItems() {
		return items;
	}

	/** Sets the columns: "VALUE" and "LABEL" in the order shown. */
	public void setColumns(List columns) {
		this.columns = new ArrayList<>(columns);
		fireTableStructureChanged();
	}

	/** Sets the name of the column (shown once there is such a column). */
	public void setColumnName(String name, int column) {
		columnNames.put(column, name);
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.getOrDefault(column, columns.get(column));
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public Object getValueAt(int row, int column) {
		Object item = items.get(row);
		return item instanceof ValueItem && "VALUE".equals(columns.get(column)) ? ((ValueItem) item).getValue() : item;
	}

	public boolean canInsertRow(int row) {
		return row >= 0 && row <= items.size();
	}

	public int insertRow(int row) {
		return insertRow(new Object[] {new ValueItem()}, row);
	}

	public int insertRow(Object[] values, int row) {
		items.add(row, values[0]);
		fireTableRowsInserted(row, row);
		return row;
	}

	public void removeRow(int row) {
		items.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/** Moves the row to the index. */
	public void moveRow(int row, int to) {
		items.add(to, items.remove(row));
		fireTableDataChanged();
	}
}
