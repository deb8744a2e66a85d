/*
 * Configures an item list editor for the target side of a value picker. The constructor sizes it
 * from the picker, restyles the table container and installs a picker-specific cell renderer, and
 * the overrides adjust buttons, editing and double-click handling by selection mode. setModel and
 * getModel substitute a ValueItem-backed table model with VALUE and LABEL columns when no usable
 * model exists. The static AJAX handler appends a row to the editor found in the request and
 * returns the refreshed table, button state and script as XML.
 */
package com.ralnoro.servlet.tbeans.valuepicker;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.models.itemlistmanager.InsertRowInterface;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.servlet.tbeans.itemlistmanager.AbstractItemListManager;
import com.ralnoro.servlet.tbeans.tableview.html.DefaultTableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;
import com.ralnoro.util.ListFactory;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TargetValueListEditor extends ValueListEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor from the picker's value provider, and false when there is none;
	 * it decides whether substituted models get VALUE and LABEL columns.
	 */
	private boolean valueDisplayed;
	public static final String DEFAULT_TEMPLATE_FILE_NAME = "ValuePickerValueListEditor.html";
	private static final String ITEMLISTMANAGER_TABLE_CONTAINER_CELL = "ITEMLISTMANAGER_TABLE_CONTAINER_CELL";
	public static final String RB_KEY = "ValueProviderTableSelector.";
	/**
	 * Copied from the picker at construction; in modes 301 and 302 inline editing is disabled and
	 * a double click runs the delete action.
	 */
	private int selectionMode;
	
	public TargetValueListEditor(ValuePicker valuePicker, DataTypeInterface dataType) {
		super(null, null);
		
		setTemplateKey("Value_Picker_Value_List_Editor");
		setRowPageSize(100);
		
		//create cell style to override border from ILM_TABLE_CONTAINER cellStyle
		StyleInfo targetTableContainer = (StyleInfo) getStyleMap().get("ITEMLISTMANAGER_TABLE_CONTAINER");
		
		//add style to reduce the height of the value list editor.
		String height = "250px";
		// The list gets 280px instead of 250px when the picker has an editor component; the height
		// reaches the template through VALUELISTEDITOR_HEIGHT.
		if (valuePicker.getEditorComponent() != null)
			height = "280px";
		
		HashMap dictionary = getTemplateDictionary();
		dictionary = new HashMap();
		dictionary.put("VALUELISTEDITOR_HEIGHT", height);
		setTemplateDictionary(dictionary);
		
		// Appends to the inherited container class rather than replacing it, so this relies on the
		// style map already holding an ITEMLISTMANAGER_TABLE_CONTAINER entry.
		getStyleMap().put("ITEMLISTMANAGER_TABLE_CONTAINER", new StyleInfo(targetTableContainer.getClassid() + " valuePickerTargetContainer"));
		getStyleMap().put("ITEMLISTMANAGER_TABLE_CONTAINER_CELL", new StyleInfo("valuePickerTargetCell"));
		valueDisplayed = valuePicker.getValueProvider() != null ? valuePicker.getValueProvider().isValueDisplayed() : false;

		TableView targetTableView = (TableView)getComponent("ITEMLISTMANAGER_TABLE");
		// The cast assumes the inherited ITEMLISTMANAGER_TABLE component is a TableView; the
		// renderer gets the data type the picker was built with.
		targetTableView.setDefaultRenderer(new ValuePickerTableCellRenderer(dataType));
		targetTableView.setCellPadding(0);
		selectionMode = valuePicker.getSelectionMode();
	}

	protected void prepareTableForWrite() {
		super.prepareTableForWrite();

		// Runs after the inherited preparation so that this setting of the controller's editor
		// flag is the one that takes effect.
		if (selectionMode == 301 ||selectionMode == 302) 
			controller.enableEditor = false;
	}
	
	public void write(PrintWriter out) throws IOException {
		TableView targetTableView = (TableView)getComponent("ITEMLISTMANAGER_TABLE");
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)targetTableView.getDefaultRenderer();
		if (selectionMode == 301 ||selectionMode == 302 ) {
			// The handler is the delete button's own onclick script, so double-clicking a row
			// behaves like pressing delete; the cast expects the default renderer to be a
			// DefaultTableCellRenderer.
			renderer.setCustomAttributes("onDblClick='" + getButtonOnClick(ValueListEditor.BUTTON_DELETE) + "'");
		}
		super.write(out);
	}

	protected void createComponents() {
		super.createComponents();
		
		// Delete, move-down and move-up get the same type, centered style, tab index and width
		// setting, and any of them absent from the inherited buttons is skipped.
		Button btn = getPredefinedButton(ValueListEditor.BUTTON_DELETE);
		if (btn != null) {
			btn.setButtonType(4);
			btn.setWidthPercentage(-1);
			btn.setTabIndex(0);
			btn.getStyleMap().put("BUTTON_STYLE", new StyleInfo("buttonCenter"));
		}
		
		btn = this.getPredefinedButton(ValueListEditor.BUTTON_MOVE_DOWN);
		if (btn != null) {
			btn.setButtonType(4);
			btn.getStyleMap().put("BUTTON_STYLE", new StyleInfo("buttonCenter"));
			btn.setTabIndex(0);
			btn.setWidthPercentage(-1);
		}
		
		btn = this.getPredefinedButton(ValueListEditor.BUTTON_MOVE_UP);
		if (btn != null) {
			btn.setButtonType(4);
			btn.getStyleMap().put("BUTTON_STYLE", new StyleInfo("buttonCenter"));
			btn.setTabIndex(0);
			btn.setWidthPercentage(-1);
		}
    }
	
	public void setModel(TableModel model) {
		if (model == null) {
			// A null model becomes an empty ValueItem adapter; its columns and localized headers
			// are set only when values are displayed, and otherwise no columns are set here.
			ValueItemsToTableModelAdapter tableModel = new ValueItemsToTableModelAdapter(new ArrayList());
			java.util.List columns = ListFactory.newList();
			if (valueDisplayed) {
				columns.add("VALUE");
				columns.add("LABEL"); 
		    
				tableModel.setColumns(columns);
				tableModel.setColumnName(com.ralnoro.swing.visuals.dualselector.RB.getStringResource(RB_KEY, "value.txt", getLocale()), 0);
				tableModel.setColumnName(com.ralnoro.swing.visuals.dualselector.RB.getStringResource(RB_KEY, "label.txt", getLocale()), 1);
			}
			model = tableModel;
		}

		super.setModel(model);
	}

	public Object getModel() {
		Object model = super.getModel();
		// A missing model or a plain DefaultTableModel is replaced only when values are displayed;
		// otherwise the inherited model is returned unchanged, even when it is null.
		if (model == null || (model instanceof DefaultTableModel) ) {
			ValueItemsToTableModelAdapter tableModel = new ValueItemsToTableModelAdapter(new ArrayList());
			java.util.List columns = ListFactory.newList();
			if (valueDisplayed) {
				columns.add("VALUE");
				columns.add("LABEL"); 
		    
				tableModel.setColumns(columns);
				tableModel.setColumnName(com.ralnoro.swing.visuals.dualselector.RB.getStringResource(RB_KEY, "value.txt", getLocale()), 0);
				tableModel.setColumnName(com.ralnoro.swing.visuals.dualselector.RB.getStringResource(RB_KEY, "label.txt", getLocale()), 1);
				model = tableModel;
				
				//Update table view with new model
				TableView targetTableView = (TableView)getComponent("ITEMLISTMANAGER_TABLE");
				targetTableView.setColumnHeaderVisible(true);
				// The new model is pushed to both the table view and this editor, with headers
				// shown, so later reads find the adapter and skip this branch.
				targetTableView.setModel(tableModel);
				
				// Because tableModel is not null, setModel passes it straight to the inherited
				// setter.
				this.setModel(tableModel);
			}

		}
		return model;
	}

	public static void ajax_AddRow(HttpServletRequest request, HttpServletResponse response)
    {
        if(request == null || response == null)
            return;

		TargetValueListEditor ilm = (TargetValueListEditor)getItemListManager(request);
		CommonLoggerInterface logger = LoggerRepository2.getLogger(AbstractItemListManager.class.getPackage().getName(), null);
		// Nothing is written to the response when no editor is found or the editor has no model.
		if(ilm == null || ilm.getModel() == null)
            return;

		try {
			// Pending values from the request are committed before the row count is read and the
			// insert is made.
			commitUncommittedValues(ilm, request);
			String value = request.getParameter("ilmRowValue");
			TableView tableView = (TableView)ilm.getComponent("ITEMLISTMANAGER_TABLE");
			Object model = getILMTableModel(ilm);
			// Stays -1 when the model cannot insert, so no row gets selected and no paging
			// happens.
			int newSelectedRowIndex = -1;
			if (model instanceof InsertRowInterface) {
				InsertRowInterface insertModel = (InsertRowInterface) model;
				// Rows are always appended at the current row count, so with 5 rows the new row
				// goes at index 5.
				int row = ilm.getRowCount();
				if (insertModel.canInsertRow(row)) {
					logger.debug("ajax_AddRow: attempt insert row at: " + row);
					// Without an ilmRowValue parameter a blank row is inserted; otherwise the row
					// is filled by a ValueItem carrying that value and, if sent, the ilmRowText
					// label.
					if(value == null) {
						newSelectedRowIndex = insertModel.insertRow(row);
					} else {
						String text = request.getParameter("ilmRowText");
						ValueItem vi = new ValueItem();
						vi.setValue(value);
						if (text != null)
							vi.setLabel(text);
						Object obj[] = {
							vi
						};
						newSelectedRowIndex = insertModel.insertRow(obj, row);
					}
					logger.debug("ajax_AddRow: row inserted at : " + newSelectedRowIndex);				
				} else {
					logger.debug("ajax_AddRow: model doesn't support insert row at: " + row);				
				}
			}
			ilm.clearSelectedRows();
			if(newSelectedRowIndex != -1) {
				ilm.addRowSelectionInterval(newSelectedRowIndex, newSelectedRowIndex);
			}
			int endRow = tableView.getEndRow();
			// Pages only when the new row lies past the last visible row: with endRow 99 and a new
			// index of 100 it calls gotoRow(101).
			if(newSelectedRowIndex != -1 && endRow != -1 && newSelectedRowIndex > endRow && tableView.isGotoRowSupported()) {
				tableView.gotoRow(newSelectedRowIndex + 1);
			}
			response.setContentType("text/xml");
			String tableHTML = getTableHTML(request, response, tableView);
			StringBuffer sb = new StringBuffer();
			// The script tells the client component its new row count and asks it to update
			// itself.
			sb.append(JavaScriptIncludeHandler.getStartScript());
			sb.append(ilm.getTableControllerJavaScript());
			int rowCount = tableView == null ? -1 : tableView.getRowCount();
			sb.append(ilm.getId() + ".rowCount" + "=" + rowCount + ";");
			sb.append(ilm.getId() + ".updateComponent();");
			sb.append(JavaScriptIncludeHandler.getEndScript(null));
			String script = sb.toString();
			// The response bundles the table markup, button state, the script, the ADD_ROW action
			// type and the row navigation bar.
			String xml = writeAJAXResponseXML(new String[] {
				getTableXML(tableHTML), getButtonState(ilm), script, getActionTypeXML("ADD_ROW"), ilm.getNavBarXML("rowNavBar", request, response)
			});
			PrintWriter out = response.getWriter();
			out.println(xml);
		} catch(Exception e) {
			// Any failure is logged, and nothing further is written to the response.
			logger.error(e.getMessage(), e);
		}
	}

}
