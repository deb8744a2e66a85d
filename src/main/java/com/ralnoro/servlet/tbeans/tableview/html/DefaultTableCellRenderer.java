/*
 * Writes one table cell. ResizingUtil writes the td start tag with this renderer's style and
 * custom attributes. The contents renderer is then given the table's request and response and this
 * renderer's locale, and makes a component for the value. That component writes itself before the
 * closing td. One contents renderer serves every cell written through this renderer, so its
 * request, response and locale are set again before each cell.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.tableview.AbstractBaseTableView;
import com.ralnoro.servlet.tbeans.tableview.TableCellContentsRenderer;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Writes a cell as a td with the renderer's style and custom attributes (such as event handlers)
 * holding the component of its contents renderer.
 */
public class DefaultTableCellRenderer implements TableCellRenderer {
	private Locale locale;
	private String customAttributes;
	private StyleInfo styleInfo;
	private TableCellContentsRenderer tableCellContentsRenderer = new TableCellContentsRenderer();

	public Locale getLocale() {
		// A null locale falls back to the JVM's default locale each time a cell is written.
		return locale == null ? Locale.getDefault() : locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getCustomAttributes() {
		return customAttributes;
	}

	public void setCustomAttributes(String customAttributes) {
		this.customAttributes = customAttributes;
	}

	public StyleInfo getStyleInfo() {
		return styleInfo;
	}

	public void setStyleInfo(StyleInfo styleInfo) {
		this.styleInfo = styleInfo;
	}

	public TableCellContentsRenderer getTableCellContentsRenderer() {
		return tableCellContentsRenderer;
	}

	public void setTableCellContentsRenderer(TableCellContentsRenderer tableCellContentsRenderer) {
		this.tableCellContentsRenderer = tableCellContentsRenderer;
	}

	public void write(PrintWriter out, AbstractBaseTableView tableview, Object obj, String rowSelectionKey, ActionList actions)
			throws IOException {
		ResizingUtil.writeBeginCell(out, tableview, this);
		tableCellContentsRenderer.setRequest(tableview.getRequest());
		tableCellContentsRenderer.setResponse(tableview.getResponse());
		// These setters must come before getCellContentsRendererComponent, because it copies the
		// request, response and locale into the label it makes.
		tableCellContentsRenderer.setLocale(getLocale());
		TransformationInterface tbean = tableCellContentsRenderer.getCellContentsRendererComponent(tableview, obj, actions);
		tbean.write(out);
		writeEndCell(out);
	}

	public void writeEndCell(PrintWriter out) {
		out.print("</td>");
	}
}
