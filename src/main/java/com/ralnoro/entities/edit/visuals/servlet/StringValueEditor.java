package com.ralnoro.entities.edit.visuals.servlet;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.entities.edit.visuals.AttributeValueEditorInterface;
import com.ralnoro.servlet.tbeans.tableview.AbstractBaseTableView;
import com.ralnoro.servlet.tbeans.tableview.html.CellContentsTextEntryEditor;
import com.ralnoro.servlet.tbeans.tableview.html.DefaultTableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.ResizingUtil;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Edits a text attribute in a text field (the editor itself); a value that the field's validator refuses is not
 * stored, and the row's label shows why until a value is stored.
 */
public class StringValueEditor extends CellContentsTextEntryEditor implements AttributeValueEditorInterface {
	private RemoteEntityInterface entity;
	private String attributeName;
	private String errorMessage;

	/** Writes the attribute's label, and the message of a refused value below it. */
	private final DefaultTableCellRenderer rendererGUI = new DefaultTableCellRenderer() {
		@Override
		public void write(PrintWriter out, AbstractBaseTableView tableview, Object obj, String rowSelectionKey, ActionList actions)
				throws IOException {
			ResizingUtil.writeBeginCell(out, tableview, this);
			out.print(escape(obj == null ? "" : obj.toString()));
			if (errorMessage != null)
				out.print("<div class=\"validationMessage\">" + escape(errorMessage) + "</div>");
			writeEndCell(out);
		}
	};

	private static String escape(String s) {
		return Strings.replace(s, new char[] {'<', '>', '&'}, new String[] {"&lt;", "&gt;", "&amp;"});
	}

	public void setEditInfo(RemoteEntityInterface entity, String attributeName) {
		this.entity = entity;
		this.attributeName = attributeName;
	}

	/** @return the editor itself: the text field of the value. */
	public Object getEditGUI() {
		return this;
	}

	public Object getRendererGUI() {
		return rendererGUI;
	}

	public boolean commitValue(Object value) {
		if (getValidator() != null && !getValidator().validate(value)) {
			errorMessage = getValidator().getValidationMessage() != null ? getValidator().getValidationMessage().toString()
					: RB.getStringResource("StringValueEditor.", "notStored.txt", Locale.getDefault());
			return false;
		}
		try {
			entity.setAttribute(attributeName, value);
			errorMessage = null;
			return true;
		} catch (RemoteException | AttributeSetException e) {
			errorMessage = e.getMessage() != null ? e.getMessage()
					: RB.getStringResource("StringValueEditor.", "notStored.txt", Locale.getDefault());
			return false;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
