package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.features.Feature;
import com.ralnoro.servlet.tbeans.features.Features;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.tableview.AbstractBaseTableView;
import com.ralnoro.servlet.tbeans.tableview.TableCellContentsEditor;
import com.ralnoro.servlet.tbeans.tableview.TableCellEditor;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.TableColumn;
import com.ralnoro.servlet.tbeans.tableview.TableColumnModel;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

/**
 * A table in a page: a header row of its columns' names, then the rows of its model from the
 * start row on. Rows and columns of its cell methods count from 1 (model rows and model
 * columns). An editable table writes inside a div (its container) and adds the table-editing
 * script of its AJAXTableController: a cell's editor is a text field named
 * {@code <id>_<model row>_<model column>} (from 0), and committing stores the values given under
 * such names in the model.
 */
public class TableView extends AbstractBaseTableView {
	private TableModel model;
	private final TableColumnModel columnModel = new TableColumnModel();
	private int startRow;
	private int startColumn;
	private boolean rowHeaderVisible;
	private boolean editable;
	private String ajaxControllerURL;
	private int currentRow;
	private int currentColumn;
	private int updateRow = -99;
	private Map uncommittedValues;
	private TableCellRenderer defaultRenderer;
	private Form formObject = new Form();
	private final TableEditController editController = new TableEditController(this);
	private final Map<String, TableCellEditor> cellEditors = new HashMap<>();
	private final Map<String, TableCellRenderer> cellRenderers = new HashMap<>();
	private final Set<String> hiddenActions = new HashSet<>();
	private boolean columnHeaderVisible = true;
	private int borderWidth = -1;
	private int cellPadding = -1;
	private int cellSpacing = -1;
	private final Features features = new Features();
	private final CellContentsNoRowsRenderer noRowsRenderer = new CellContentsNoRowsRenderer();
	private boolean lockColumnHeaders;
	private boolean formEnabled = true;

	public TableView(String id, TableModel model) {
		setId(id);
		setContainerId("tableDIV_" + id);
		setModel(model);
	}

	/** A table without a model yet; its id is set later. */
	public TableView() {
		this(null, null);
	}

	/** Sets the id, and the container's id that follows from it. */
	@Override
	public void setId(String id) {
		super.setId(id);
		setContainerId("tableDIV_" + id);
	}

	public TableModel getModel() {
		return model;
	}

	/** Sets the model and shows all its columns in its order. */
	public void setModel(TableModel model) {
		this.model = model;
		while (columnModel.getColumnCount() > 0)
			columnModel.removeColumn(columnModel.getColumn(0));
		for (int i = 0; model != null && i < model.getColumnCount(); i++) {
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(model.getColumnName(i));
			columnModel.addColumn(column);
		}
	}

	/** @return the features whose scripts are written after the table. */
	public Features getFeatures() {
		return features;
	}

	public CellContentsNoRowsRenderer getDefaultNoRowsRenderer() {
		return noRowsRenderer;
	}

	/** @return the last model row (from 0) shown, or -1 for none; the table shows every row from the start row on. */
	public int getEndRow() {
		return getRowCount() - 1;
	}

	/** @return whether the table pages to a row; it shows all its rows. */
	public boolean isGotoRowSupported() {
		return false;
	}

	/** Shows the rows from the row (from 1) on. */
	public void gotoRow(int row) {
		setStartRow(Math.max(row - 1, 0));
	}

	public int getRowCount() {
		return model == null ? 0 : model.getRowCount();
	}

	public boolean isLockColumnHeaders() {
		return lockColumnHeaders;
	}

	/** Sets whether the header row stays in place while the rows scroll. */
	public void setLockColumnHeaders(boolean lockColumnHeaders) {
		this.lockColumnHeaders = lockColumnHeaders;
	}

	public boolean isFormEnabled() {
		return formEnabled;
	}

	/** Sets whether the table writes its own form, or sits in the form of a component around it. */
	public void setFormEnabled(boolean formEnabled) {
		this.formEnabled = formEnabled;
	}

	public TableEditController getEditController() {
		return editController;
	}

	/** @return the column of the rows' edit controls, or null when cells are edited one by one. */
	public TableColumn getEditColumn() {
		if (!editController.isSingleRowEditingEnabled())
			return null;
		TableColumn column = new TableColumn(-1);
		column.setHeaderValue("");
		return column;
	}

	/** Shows a column after the others; null adds nothing. */
	public void addColumn(TableColumn column) {
		if (column != null)
			columnModel.addColumn(column);
	}

	/** Sets the editor of the cell of the model row and column (from 1). */
	public void setCellEditor(int row, int column, TableCellEditor editor) {
		cellEditors.put(row + "," + column, editor);
	}

	/** Sets the renderer of the cell of the model row and column (from 1). */
	public void setCellRenderer(int row, int column, TableCellRenderer renderer) {
		cellRenderers.put(row + "," + column, renderer);
	}

	/** Sets whether the actions of the type are offered in the area. */
	public void setActionVisible(String actionType, String areaType, boolean visible) {
		if (visible)
			hiddenActions.remove(areaType + "|" + actionType);
		else
			hiddenActions.add(areaType + "|" + actionType);
	}

	public boolean isActionVisible(String actionType, String areaType) {
		return !hiddenActions.contains(areaType + "|" + actionType);
	}

	public void setColumnHeaderVisible(boolean columnHeaderVisible) {
		this.columnHeaderVisible = columnHeaderVisible;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setCellPadding(int cellPadding) {
		this.cellPadding = cellPadding;
	}

	public void setCellSpacing(int cellSpacing) {
		this.cellSpacing = cellSpacing;
	}

	/** @return the form that the table's controls are posted in. */
	public Form getFormObject() {
		return formObject;
	}

	public void setFormObject(Form formObject) {
		this.formObject = formObject;
	}

	/** @return the renderer of the cells, or null when the cells are written as plain text. */
	public TableCellRenderer getDefaultRenderer() {
		return defaultRenderer;
	}

	public void setDefaultRenderer(TableCellRenderer defaultRenderer) {
		this.defaultRenderer = defaultRenderer;
	}

	public TableColumnModel getColumnModel() {
		return columnModel;
	}

	public int getColumnCount() {
		return columnModel.getColumnCount();
	}

	/** @return the model row (from 0) shown first. */
	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public void setStartColumn(int startColumn) {
		this.startColumn = startColumn;
	}

	public boolean isRowHeaderVisible() {
		return rowHeaderVisible;
	}

	public void setRowHeaderVisible(boolean rowHeaderVisible) {
		this.rowHeaderVisible = rowHeaderVisible;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** @return the URL the table-editing script sends its requests to; null for the default. */
	public String getAJAXControllerURL() {
		return ajaxControllerURL;
	}

	public void setAJAXControllerURL(String ajaxControllerURL) {
		this.ajaxControllerURL = ajaxControllerURL;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	public int getCurrentColumn() {
		return currentColumn;
	}

	public void setCurrentColumn(int currentColumn) {
		this.currentColumn = currentColumn;
	}

	/** Marks the row being edited; a row below 1 (such as -99) marks none. */
	public void update(int row) {
		this.updateRow = row;
	}

	public int getUpdateRow() {
		return updateRow;
	}

	public Map getUncommittedValues() {
		return uncommittedValues;
	}

	/** Sets the edited values by editor name, to be stored by commit. */
	public void setUncommittedValues(Map uncommittedValues) {
		this.uncommittedValues = uncommittedValues;
	}

	/** Stores the uncommitted values of editable cells in the model. */
	public void commit() {
		if (uncommittedValues == null)
			return;
		for (Iterator it = uncommittedValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = String.valueOf(entry.getKey());
			if (!name.startsWith(getId() + "_"))
				continue;
			String[] cell = name.substring(getId().length() + 1).split("_");
			if (cell.length != 2)
				continue;
			int row = Integer.parseInt(cell[0]), column = Integer.parseInt(cell[1]);
			if (row >= 0 && row < model.getRowCount() && column >= 0 && column < model.getColumnCount()
					&& model.isCellEditable(row, column))
				model.setValueAt(entry.getValue(), row, column);
		}
	}

	/** @return the editor of the cell, or null when the table or the cell cannot be edited. */
	public TableCellEditor getCellEditor(int row, boolean render, int column) {
		if (!editable || !model.isCellEditable(row - 1, column - 1))
			return null;
		TableCellEditor cellEditor = cellEditors.get(row + "," + column);
		TableCellContentsEditor editor = cellEditor != null && cellEditor.getTableCellContentsEditor() != null
				? cellEditor.getTableCellContentsEditor() : new TableCellContentsEditor();
		String name = getId() + "_" + (row - 1) + "_" + (column - 1);
		editor.setId(name);
		editor.setName(name);
		Object value = model.getValueAt(row - 1, column - 1);
		editor.setText(value == null ? "" : value.toString());
		editor.setRequest(getRequest());
		return cellEditor != null && cellEditor.getTableCellContentsEditor() == editor ? cellEditor : new TableCellEditor(editor);
	}

	private String cellId(int row, int column) {
		return getId() + "_" + (row - 1) + "_" + (column - 1) + "_cell";
	}

	public void writeEditorCell(PrintWriter out, TableCellEditor editor, int row, int column, Object style) throws IOException {
		out.print("<td id=\"" + cellId(row, column) + "\">");
		editor.getTableCellContentsEditor().write(out);
		out.print("</td>");
	}

	/** Writes the cell of the model row and column (from 1). */
	public void writeCell(PrintWriter out, int row, int column, boolean header, boolean selected, boolean editing, Object style)
			throws IOException {
		Object value = model.getValueAt(row - 1, column - 1);
		TableCellRenderer renderer = cellRenderers.getOrDefault(row + "," + column, defaultRenderer);
		if (renderer != null) {
			renderer.write(out, this, value, null, null);
			return;
		}
		String text = value == null ? "" : Strings.replace(value.toString(), new char[] {'<', '>', '&'}, new String[] {"&lt;", "&gt;", "&amp;"});
		out.print("<td id=\"" + cellId(row, column) + "\">" + text + "</td>");
	}

	public void writeTable(PrintWriter out) throws IOException {
		out.println("<table id=\"" + getId() + "\" class=\"tableView\"" + (borderWidth < 0 ? "" : " border=\"" + borderWidth + "\"")
				+ (cellPadding < 0 ? "" : " cellpadding=\"" + cellPadding + "\"") + (cellSpacing < 0 ? "" : " cellspacing=\"" + cellSpacing + "\"") + ">");
		if (columnHeaderVisible) {
			out.print("<tr>");
			for (int c = 0; c < columnModel.getColumnCount(); c++)
				out.print("<th>" + Strings.replace(String.valueOf(columnModel.getColumn(c).getHeaderValue()), new char[] {'<', '>', '&'}, new String[] {"&lt;", "&gt;", "&amp;"}) + "</th>");
			out.println("</tr>");
		}
		if (getRowCount() == 0 && noRowsRenderer.getText() != null && !noRowsRenderer.getText().isEmpty())
			out.println("<tr><td colspan=\"" + columnModel.getColumnCount() + "\">"
					+ Strings.replace(noRowsRenderer.getText(), new char[] {'<', '>', '&'}, new String[] {"&lt;", "&gt;", "&amp;"}) + "</td></tr>");
		for (int r = startRow; r < getRowCount(); r++) {
			out.print("<tr>");
			for (int c = 0; c < columnModel.getColumnCount(); c++)
				if (columnModel.getColumn(c).getModelIndex() < 0)
					out.print("<td></td>");
				else
					writeCell(out, r + 1, columnModel.getColumn(c).getModelIndex() + 1, false, false, false, null);
			out.println("</tr>");
		}
		out.println("</table>");
	}

	@Override
	public void writePartialRefresh(HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws IOException {
		setRequest(request);
		setResponse(response);
		writeTable(out);
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.println("<div id=\"" + getContainerId() + "\">");
		writeTable(out);
		out.println("</div>");
		if (editable && getRequest() != null && features.find(AJAXTableController.class) == null)
			AJAXTableController.save(this, getRequest()).write(getRequest(), out);
		for (Feature feature : features)
			feature.write(getRequest(), out);
	}
}
