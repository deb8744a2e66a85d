package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.itemlistmanager.AbstractItemListManager;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.table.TableModel;

/**
 * A list of values that a user edits in a page: the table of the values with delete, move up
 * and move down buttons, laid out by the template Value_List_Editor unless another is set. The
 * page object named by the component's id sends the buttons' requests.
 */
public class ValueListEditor extends AbstractItemListManager {
	private static final long serialVersionUID = 1L;

	public static final String BUTTON_DELETE = "DELETE";
	public static final String BUTTON_MOVE_UP = "MOVE_UP";
	public static final String BUTTON_MOVE_DOWN = "MOVE_DOWN";

	static {
		JavaScriptIncludeHandler.addAlias(ValueListEditor.class, "VALUELISTEDITOR");
	}

	/** The table's editing controller, made when the component is written. */
	protected AJAXTableController controller;

	/**
	 * @param model    the values' table, or null for none yet
	 * @param dataType the type of the values, or null
	 */
	public ValueListEditor(Object model, Object dataType) {
		setId(Util.getName("vle"));
		setTemplateKey("Value_List_Editor");
		getStyleMap().put("ITEMLISTMANAGER_TABLE_CONTAINER", new StyleInfo("itemListManagerTableContainer"));
		getTemplateDictionary().put("VALUELISTEDITOR_EDITOR", "");
		getTemplateDictionary().put("APPLY_BUTTON", "");
		createComponents();
		if (model instanceof TableModel)
			setModel((TableModel) model);
	}

	/** Makes the delete, move up and move down buttons. */
	protected void createComponents() {
		for (String key : new String[] {BUTTON_DELETE, BUTTON_MOVE_UP, BUTTON_MOVE_DOWN}) {
			Button button = new Button();
			button.setLabel(key.equals(BUTTON_DELETE) ? "X" : key.equals(BUTTON_MOVE_UP) ? "\u2191" : "\u2193");
			button.setOnClick(getButtonOnClick(key));
			addButton(key, button);
		}
	}

	/** @return the script that the button's click runs: deleteRows, moveRowsUp or moveRowsDown of the page object. */
	public String getButtonOnClick(String key) {
		return getId() + (key.equals(BUTTON_DELETE) ? ".deleteRows()" : key.equals(BUTTON_MOVE_UP) ? ".moveRowsUp()" : ".moveRowsDown()");
	}

	@Override
	public void setId(String id) {
		super.setId(id);
		for (String key : new String[] {BUTTON_DELETE, BUTTON_MOVE_UP, BUTTON_MOVE_DOWN}) {
			Button button = getPredefinedButton(key);
			if (button != null) {
				button.setId(id + "_" + key);
				button.setOnClick(getButtonOnClick(key));
			}
		}
	}

	/** Gives the table its editing controller, whose row selections are the list's. */
	protected void prepareTableForWrite() {
		table.setEditable(true);
		if (getRequest() != null) {
			controller = AJAXTableController.save(table, getRequest());
			controller.setRowSelections(selections);
			controller.setUpdateRowSelections(true);
		}
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		prepareTableForWrite();
		if (getRequest() != null)
			ComponentSessionManager.getSessionManager(getRequest()).put(getId(), this);
		JavaScriptIncludeHandler.writeIncludes(out, "VALUELISTEDITOR", getRequest());
		writeTemplate(this, null, out);
		String context = getRequest() == null ? "" : getRequest().getContextPath();
		out.println(JavaScriptIncludeHandler.getStartScript());
		out.println("var " + getId() + " = new sas_ValueListEditor('" + getId() + "', '" + context + "/MethodInvocationServlet', '"
				+ getClass().getName() + "');");
		out.println(getId() + ".rowCount=" + getRowCount() + ";");
		out.println(JavaScriptIncludeHandler.getEndScript(null));
	}
}
