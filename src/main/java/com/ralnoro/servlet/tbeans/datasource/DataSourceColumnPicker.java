package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * Picks a column (a choice box, DATASOURCECOLUMN_CHOICEBOX) or several columns (a list,
 * DATASOURCECOLUMN_ITEMLISTMANAGER) of data sources; its link opens a DataSourceColumnDialog,
 * which hands the columns picked back to it.
 */
public class DataSourceColumnPicker extends BaseCompositeTransformation {
	private static final long serialVersionUID = 1L;

	private final DataSourceColumnDialog dialog;
	private final List dataSources;

	/**
	 * @param selectionType 300 one column, 301 several, 302 several in order
	 * @param dataSources   the data sources (DataSourceInterface) whose columns are offered
	 */
	public DataSourceColumnPicker(UserContextInterface userContext, long allowedDataSourceTypes, long allowedColumnTypes, int selectionType,
			List dataSources) {
		this.dataSources = dataSources;
		setId(Util.getName("dscp"));
		if (selectionType == DataSourceColumnDialog.SINGLE_SELECTION) {
			ChoiceBox choiceBox = new ChoiceBox();
			choiceBox.setId(getId() + "_choice");
			choiceBox.setName(getId() + "_choice");
			choiceBox.setModel(new DefaultComboBoxModel());
			setComponent("DATASOURCECOLUMN_CHOICEBOX", choiceBox);
		} else {
			DataSourceColumnItemListManager list = new DataSourceColumnItemListManager();
			list.setId(getId() + "_list");
			setComponent("DATASOURCECOLUMN_ITEMLISTMANAGER", list);
		}
		dialog = new DataSourceColumnDialog(userContext, allowedDataSourceTypes, allowedColumnTypes, dataSources, this);
		dialog.setSelectionType(selectionType);
		dialog.setCallerId(getId());
	}

	public DataSourceColumnDialog getDialog() {
		return dialog;
	}

	/** @return the data source whose columns the dialog shows first: the first one, or null. */
	public DataSourceInterface getDisplayedDataSource() {
		return dataSources == null || dataSources.isEmpty() ? null : (DataSourceInterface) dataSources.get(0);
	}

	public void setAllowMultipleDataSource(boolean allowMultipleDataSource) {
		dialog.setAllowMultipleDataSource(allowMultipleDataSource);
	}

	public void setMaximumValueCount(int maximumValueCount) {
		dialog.setMaximumValueCount(maximumValueCount);
	}

	/** Writes the columns picked. */
	public void writeContent(PrintWriter out) throws IOException {
		BaseCompositeTransformation list = (BaseCompositeTransformation) getComponent("DATASOURCECOLUMN_ITEMLISTMANAGER");
		(list != null ? list : getComponent("DATASOURCECOLUMN_CHOICEBOX")).setRequest(getRequest());
		(list != null ? list : getComponent("DATASOURCECOLUMN_CHOICEBOX")).write(out);
	}

	/** Writes the columns picked and the link that opens the dialog (the session then holds both). */
	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		dialog.setRequest(getRequest());
		if (dialog.getActionProvider() == null)
			dialog.setActionProvider(getActionProvider() != null ? getActionProvider() : new HttpActionProvider());
		dialog.setLocale(getLocale());
		ComponentSessionManager.getSessionManager(getRequest()).put(dialog.getId(), dialog);
		ComponentSessionManager.getSessionManager(getRequest()).put(getId(), this);
		out.print("<div id=\"" + getId() + "\">");
		writeContent(out);
		out.println("</div>");
		out.println("<a id=\"" + getId() + "_open\" target=\"_blank\" href=\"" + getRequest().getContextPath()
				+ "/MethodInvocationServlet?CLASS_PARAMETER=" + DataSourceColumnDialog.class.getName() + "&amp;METHOD=performAction&amp;id="
				+ dialog.getId() + "&amp;CMDID=0\">...</a>");
	}
}
