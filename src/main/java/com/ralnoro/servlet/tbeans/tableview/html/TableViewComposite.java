/*
 * Wraps a TableView with the id "tv" and an empty DefaultTableModel, registered as the component
 * TABLEVIEW_TABLEDATA. It writes the table inside two nested divs: the outer one carries the
 * composite's id and container style, the inner one the content style. Before writing, the table
 * gets the composite's request and response, which it uses to add its editing script.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.StyleInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table view (TABLEVIEW_TABLEDATA) in a container, styled by the style map's
 * TABLEVIEW_CONTAINER_STYLE and TABLEVIEW_CONTENT_STYLE.
 */
public class TableViewComposite extends BaseCompositeTransformation {
	private static final long serialVersionUID = 1L;

	protected final TableView tableView = new TableView("tv", new DefaultTableModel());

	public TableViewComposite() {
		setComponent("TABLEVIEW_TABLEDATA", tableView);
	}

	/** Sets the table's model; null leaves the table empty. */
	public void setModel(TableModel model) {
		tableView.setModel(model == null ? new DefaultTableModel() : model);
	}

	@Override
	public void setAJAXControllerURL(String ajaxControllerURL) {
		super.setAJAXControllerURL(ajaxControllerURL);
		tableView.setAJAXControllerURL(ajaxControllerURL);
	}

	private String styleAttribute(String key) {
		Object style = getStyleMap().get(key);
		// A key that maps to no StyleInfo, including a missing key, gives an empty string, so that
		// div is written without style.
		return style instanceof StyleInfo ? ((StyleInfo) style).write(new StringBuffer(), this).toString() : "";
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		tableView.setRequest(getRequest());
		tableView.setResponse(getResponse());
		out.println("<div id=\"" + getId() + "\"" + styleAttribute("TABLEVIEW_CONTAINER_STYLE") + ">");
		out.println("<div" + styleAttribute("TABLEVIEW_CONTENT_STYLE") + ">");
		tableView.write(out);
		out.println("</div>");
		out.println("</div>");
	}
}
