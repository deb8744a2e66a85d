package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Edits the rows of a table whose data is a DefaultTableModel (or a sort adapter over one):
 * inserts an empty row after the row (at the end without one), deletes the row, or stores a
 * value in a cell (update and commit). Cancel drops an edit that was never stored and leaves
 * the model as it is.
 */
public class EditRowCommand extends BaseCommand implements CommandStatusInterface {
	public static final int INSERT = 0;
	public static final int DELETE = 1;
	public static final int UPDATE = 2;
	public static final int COMMIT = 3;
	public static final int CANCEL = 4;

	private final int operation;
	private TableModel model;
	private int row = -1;
	private int column = -1;
	private String value;

	public EditRowCommand(int operation) {
		this.operation = operation;
	}

	public void setModel(TableModel model) {
		this.model = model;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** @return 0 when the filter's model is editable and, but for insert, a row is given; else 16. */
	public int getCommandStatus(ActionSupportFilter filter) {
		Object m = filter.getAttribute("model");
		if (m instanceof SortableTableModelAdapter)
			m = ((SortableTableModelAdapter) m).getModel();
		if (!(m instanceof DefaultTableModel))
			return 16;
		return operation == INSERT || filter.getAttribute("row") instanceof Integer ? STATUS_ENABLED : 16;
	}

	public void execute(Object element) {
		int modelRow = row;
		TableModel data = model;
		if (data instanceof SortableTableModelAdapter) {
			if (row >= 0 && row < data.getRowCount())
				modelRow = ((SortableTableModelAdapter) data).convertRowIndexToModel(row);
			data = ((SortableTableModelAdapter) data).getModel();
		}
		if (!(data instanceof DefaultTableModel))
			return;
		DefaultTableModel table = (DefaultTableModel) data;
		boolean rowKnown = modelRow >= 0 && modelRow < table.getRowCount();
		if (operation == INSERT)
			table.insertRow(rowKnown ? modelRow + 1 : table.getRowCount(), new Object[table.getColumnCount()]);
		else if (operation == DELETE && rowKnown)
			table.removeRow(modelRow);
		else if ((operation == UPDATE || operation == COMMIT) && rowKnown && column >= 0 && column < table.getColumnCount())
			table.setValueAt(value, modelRow, column);
	}
}
