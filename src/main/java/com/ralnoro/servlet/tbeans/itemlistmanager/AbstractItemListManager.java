package com.ralnoro.servlet.tbeans.itemlistmanager;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A list of items that a user edits in a page: a table (ITEMLISTMANAGER_TABLE) of the items,
 * the selected rows, and buttons whose AJAX requests (ajax_DeleteRows, ajax_MoveRowsUp,
 * ajax_MoveRowsDown, with the component's id and the selected rows) change the list and answer
 * an XML document: the table's markup, the buttons' states, a script that updates the page
 * object named by the id, the action done and the navigation bar.
 */
public abstract class AbstractItemListManager extends BaseCompositeTransformation {
	private static final long serialVersionUID = 1L;

	protected final TableView table = new ItemListManagerTableView("ilm_table", new DefaultTableModel());
	private TableModel model;
	protected final ListSelectionModel selections = new DefaultListSelectionModel();
	private final Map<String, Button> buttons = new LinkedHashMap<>();
	private int rowPageSize = -1;
	private int minimumValueCount;
	private int maximumValueCount = -1;

	protected AbstractItemListManager() {
		setComponent("ITEMLISTMANAGER_TABLE", table);
		setTemplateDictionary(new HashMap());
	}

	@Override
	public void setId(String id) {
		super.setId(id);
		table.setId(id + "_table");
	}

	/** Registers the button under its key, as a component of the template and a predefined button. */
	protected void addButton(String key, Button button) {
		button.setId(getId() + "_" + key);
		buttons.put(key, button);
		setComponent(key, button);
	}

	/** @return the button of the key, or null. */
	public Button getPredefinedButton(String key) {
		return buttons.get(key);
	}

	public Object getModel() {
		return model;
	}

	public void setModel(TableModel model) {
		this.model = model;
		table.setModel(model);
		selections.clearSelection();
	}

	public int getRowCount() {
		return model == null ? 0 : model.getRowCount();
	}

	public void setRowPageSize(int rowPageSize) {
		this.rowPageSize = rowPageSize;
	}

	public int getRowPageSize() {
		return rowPageSize;
	}

	public void setMinimumValueCount(int minimumValueCount) {
		this.minimumValueCount = minimumValueCount;
	}

	public int getMinimumValueCount() {
		return minimumValueCount;
	}

	/** Sets the most items the list holds; -1 for no limit. */
	public void setMaximumValueCount(int maximumValueCount) {
		this.maximumValueCount = maximumValueCount;
	}

	public int getMaximumValueCount() {
		return maximumValueCount;
	}

	public void clearSelectedRows() {
		selections.clearSelection();
	}

	public void addRowSelectionInterval(int from, int to) {
		selections.addSelectionInterval(from, to);
	}

	/** @return the selected rows (from 0), in order. */
	public int[] getSelectedRowIndices() {
		return selections.getSelectedIndices();
	}

	/** @return the script that gives the page object the selected rows. */
	public String getTableControllerJavaScript() {
		return getId() + ".selectedRows=" + Arrays.toString(getSelectedRowIndices()) + ";";
	}

	/** @return the navigation bar of the rows as XML: the first row shown and the row count. */
	public String getNavBarXML(String name, HttpServletRequest request, HttpServletResponse response) {
		return "<navBar name=\"" + name + "\" startRow=\"" + table.getStartRow() + "\" rowCount=\"" + getRowCount() + "\"/>";
	}

	/** @return the list manager of the request's id, or null. */
	public static AbstractItemListManager getItemListManager(HttpServletRequest request) {
		Object component = ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
		return component instanceof AbstractItemListManager ? (AbstractItemListManager) component : null;
	}

	/** Stores the edited cell values that the request holds (parameters named after the table's cells). */
	public static void commitUncommittedValues(AbstractItemListManager ilm, HttpServletRequest request) {
		TableView tableView = ilm.table;
		Map values = new HashMap();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			if (name.startsWith(tableView.getId() + "_"))
				values.put(name, request.getParameter(name));
		}
		if (!values.isEmpty()) {
			tableView.setUncommittedValues(values);
			tableView.commit();
			tableView.setUncommittedValues(null);
		}
	}

	public static Object getILMTableModel(AbstractItemListManager ilm) {
		return ilm.getModel();
	}

	/** @return the markup of the table's rows for the request. */
	public static String getTableHTML(HttpServletRequest request, HttpServletResponse response, TableView tableView) throws IOException {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tableView.writePartialRefresh(request, response, pw);
		pw.flush();
		return sw.toString();
	}

	public static String getTableXML(String tableHTML) {
		return "<table><![CDATA[" + tableHTML + "]]></table>";
	}

	/** @return the buttons' states: delete needs a selection, moving up or down a row to move past. */
	public static String getButtonState(AbstractItemListManager ilm) {
		int[] rows = ilm.getSelectedRowIndices();
		StringBuffer sb = new StringBuffer("<buttons>");
		for (Map.Entry<String, Button> button : ilm.buttons.entrySet()) {
			boolean enabled = rows.length > 0;
			if (button.getKey().equals("MOVE_UP"))
				enabled = enabled && rows[0] > 0;
			else if (button.getKey().equals("MOVE_DOWN"))
				enabled = enabled && rows[rows.length - 1] < ilm.getRowCount() - 1;
			sb.append("<button id=\"").append(button.getValue().getId()).append("\" enabled=\"").append(enabled).append("\"/>");
		}
		return sb.append("</buttons>").toString();
	}

	public static String getActionTypeXML(String actionType) {
		return "<actionType>" + actionType + "</actionType>";
	}

	public static String writeAJAXResponseXML(String[] parts) {
		StringBuffer sb = new StringBuffer("<response>");
		for (String part : parts)
			sb.append(part);
		return sb.append("</response>").toString();
	}

	private static int[] selectedRows(HttpServletRequest request) {
		String rows = request.getParameter("selectedRows");
		if (rows == null || rows.trim().isEmpty())
			return new int[0];
		return Arrays.stream(rows.split(",")).mapToInt(r -> Integer.parseInt(r.trim())).sorted().toArray();
	}

	/** Answers a change of the list: the table, buttons, script, action and navigation bar. */
	private static void respond(AbstractItemListManager ilm, String actionType, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.setContentType("text/xml");
		String script = JavaScriptIncludeHandler.getStartScript() + ilm.getTableControllerJavaScript() + ilm.getId() + ".rowCount="
				+ ilm.table.getRowCount() + ";" + ilm.getId() + ".updateComponent();" + JavaScriptIncludeHandler.getEndScript(null);
		response.getWriter().println(writeAJAXResponseXML(new String[] {getTableXML(getTableHTML(request, response, ilm.table)),
				getButtonState(ilm), script, getActionTypeXML(actionType), ilm.getNavBarXML("rowNavBar", request, response)}));
	}

	/** Deletes the selected rows. */
	public static void ajax_DeleteRows(HttpServletRequest request, HttpServletResponse response) throws IOException {
		AbstractItemListManager ilm = getItemListManager(request);
		if (ilm == null || !(ilm.getModel() instanceof ValueItemsToTableModelAdapter))
			return;
		int[] rows = selectedRows(request);
		for (int i = rows.length - 1; i >= 0; i--) {
			if (rows[i] < ilm.getRowCount())
				((ValueItemsToTableModelAdapter) ilm.getModel()).removeRow(rows[i]);
		}
		ilm.clearSelectedRows();
		respond(ilm, "DELETE_ROW", request, response);
	}

	/** Moves the selected rows up one row, while the first of them is not the first row. */
	public static void ajax_MoveRowsUp(HttpServletRequest request, HttpServletResponse response) throws IOException {
		move(request, response, -1, "MOVE_UP");
	}

	/** Moves the selected rows down one row, while the last of them is not the last row. */
	public static void ajax_MoveRowsDown(HttpServletRequest request, HttpServletResponse response) throws IOException {
		move(request, response, 1, "MOVE_DOWN");
	}

	private static void move(HttpServletRequest request, HttpServletResponse response, int step, String actionType) throws IOException {
		AbstractItemListManager ilm = getItemListManager(request);
		if (ilm == null || !(ilm.getModel() instanceof ValueItemsToTableModelAdapter))
			return;
		ValueItemsToTableModelAdapter model = (ValueItemsToTableModelAdapter) ilm.getModel();
		int[] rows = selectedRows(request);
		ilm.clearSelectedRows();
		boolean possible = rows.length > 0 && rows[0] + step >= 0 && rows[rows.length - 1] + step < model.getRowCount();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[step < 0 ? i : rows.length - 1 - i];
			if (possible)
				model.moveRow(row, row + step);
			ilm.addRowSelectionInterval(possible ? row + step : row, possible ? row + step : row);
		}
		respond(ilm, actionType, request, response);
	}
}
