/*
 * A command whose operation is fixed when it is built. getCommandStatus checks the column given in
 * a filter's attributes, while execute works only on the column model, column and width set
 * through the setters, so those must be set before execute runs.
 */
package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.commands.BaseCommand;

import javax.swing.table.TableColumnModel;

/**
 * Moves a column of a table's column model one place left or right, or gives it a new width
 * ("120" or "120px").
 */
public class ColumnCommand extends BaseCommand implements CommandStatusInterface {
	public static final int MOVE_LEFT = 0;
	public static final int MOVE_RIGHT = 1;
	public static final int RESIZE = 2;

	private final int operation;
	private TableColumnModel columnModel;
	/**
	 * -1 means no column has been set, and execute then does nothing.
	 */
	private int column = -1;
	private String width;

	public ColumnCommand(int operation) {
		this.operation = operation;
	}

	public void setColumnModel(TableColumnModel columnModel) {
		this.columnModel = columnModel;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/** @return 0 when the filter's column can be moved that way (or resized), else 16. */
	public int getCommandStatus(ActionSupportFilter filter) {
		Object model = filter.getAttribute("columnModel");
		Object col = filter.getAttribute("column");
		if (!(model instanceof TableColumnModel) || !(col instanceof Integer))
			return 16;
		int count = ((TableColumnModel) model).getColumnCount();
		int c = (Integer) col;
		// Example with 3 columns: moving left is possible for columns 1 and 2, moving right for 0
		// and 1, and resizing for 0 to 2; any other operation value gets the resize range.
		boolean possible = operation == MOVE_LEFT ? c > 0 && c < count
				: operation == MOVE_RIGHT ? c >= 0 && c < count - 1 : c >= 0 && c < count;
		return possible ? STATUS_ENABLED : 16;
	}

	public void execute(Object element) {
		// Without a model, or with a column outside it, nothing happens, so a stale index never
		// reaches moveColumn or getColumn.
		if (columnModel == null || column < 0 || column >= columnModel.getColumnCount())
			return;
		// A move at the edge (left of column 0, right of the last one) is skipped without notice.
		if (operation == MOVE_LEFT && column > 0)
			columnModel.moveColumn(column, column - 1);
		else if (operation == MOVE_RIGHT && column < columnModel.getColumnCount() - 1)
			columnModel.moveColumn(column, column + 1);
		else if (operation == RESIZE && width != null) {
			// Only a trailing "px" is stripped, so "120px" and " 120 " both give 120; any other
			// text that is not a whole number makes parseInt throw NumberFormatException.
			String w = width.endsWith("px") ? width.substring(0, width.length() - 2) : width;
			columnModel.getColumn(column).setPreferredWidth(Integer.parseInt(w.trim()));
		}
	}
}
