package com.ralnoro.swing.models;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by one column, without changing the model. Row indexes
 * of this adapter are view rows; convertRowIndexToModel gives the model's row.
 */
public class SortableTableModelAdapter extends AbstractTableModel implements TableModelListener {
	private static final long serialVersionUID = 1L;

	private final TableModel model;
	private Integer[] rows;
	private int sortColumn = -1;
	private boolean ascending = true;

	public SortableTableModelAdapter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		resetRows();
	}

	public TableModel getModel() {
		return model;
	}

	private void resetRows() {
		rows = new Integer[model.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = i;
	}

	/**
	 * Sorts by the column's values: comparable values of one class in their order, others by
	 * their text; missing values first. Equal values keep the model's order.
	 */
	public void sort(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		resetRows();
		Comparator<Integer> byValue = (a, b) -> compare(model.getValueAt(a, column), model.getValueAt(b, column));
		Arrays.sort(rows, ascending ? byValue : byValue.reversed());
		fireTableDataChanged();
	}

	@SuppressWarnings("unchecked")
	private static int compare(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable<Object>) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	/** Goes back to the model's order. */
	public void clearSort() {
		sortColumn = -1;
		resetRows();
		fireTableDataChanged();
	}

	/** @return the column sorted by, or -1. */
	public int getSortColumn() {
		return sortColumn;
	}

	public boolean isAscending() {
		return ascending;
	}

	public int convertRowIndexToModel(int row) {
		return rows[row];
	}

	public void tableChanged(TableModelEvent e) {
		if (sortColumn >= 0)
			sort(sortColumn, ascending);
		else {
			resetRows();
			fireTableDataChanged();
		}
	}

	public int getRowCount() {
		return rows.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(rows[row], column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(rows[row], column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, rows[row], column);
	}
}
