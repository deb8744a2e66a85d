package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.Label;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the component that writes the contents of a cell: a label of the value's text.
 */
public class TableCellContentsRenderer {
	private HttpServletRequest request;
	private HttpServletResponse response;
	private Locale locale;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public TransformationInterface getCellContentsRendererComponent(AbstractBaseTableView tableview, Object obj, ActionList actions) {
		Label label = new Label();
		label.setText(obj == null ? "" : obj.toString());
		label.setRequest(request);
		label.setResponse(response);
		label.setLocale(locale);
		return label;
	}
}
