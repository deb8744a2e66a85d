package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import javax.swing.table.TableModel;

/**
 * Sorts a table by a column, ascending or descending, or clears the sort. The model must be a
 * SortableTableModelAdapter; any other model cannot be sorted and is left as it is.
 */
public class SortCommand extends BaseCommand implements CommandStatusInterface {
	public static final int SORT_ASCENDING = 0;
	public static final int SORT_DESCENDING = 1;
	public static final int CLEAR_SORT = 2;

	private final int direction;
	private TableModel model;
	private int column = -1;

	public SortCommand(String name, int direction) {
		super(name);
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	public TableModel getModel() {
		return model;
	}

	public void setModel(TableModel model) {
		this.model = model;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	/**
	 * @return 0 when the filter's model can be sorted (for clearing: is sorted) and, for a sort,
	 *         its column is one of the model's; else 16.
	 */
	public int getCommandStatus(ActionSupportFilter filter) {
		Object model = filter.getAttribute("model");
		if (!(model instanceof SortableTableModelAdapter))
			return 16;
		if (direction == CLEAR_SORT)
			return ((SortableTableModelAdapter) model).getSortColumn() >= 0 ? STATUS_ENABLED : 16;
		Object column = filter.getAttribute("column");
		boolean known = column instanceof Integer && (Integer) column >= 0 && (Integer) column < ((TableModel) model).getColumnCount();
		return known ? STATUS_ENABLED : 16;
	}

	public void execute(Object element) {
		if (!(model instanceof SortableTableModelAdapter))
			return;
		SortableTableModelAdapter sortable = (SortableTableModelAdapter) model;
		if (direction == CLEAR_SORT)
			sortable.clearSort();
		else if (column >= 0 && column < model.getColumnCount())
			sortable.sort(column, direction == SORT_ASCENDING);
	}
}
