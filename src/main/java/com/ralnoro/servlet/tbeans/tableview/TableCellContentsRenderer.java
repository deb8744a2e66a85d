package com.ralnoro.servlet.tbeans.tableview;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.util.transforms.TransformInterface;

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
	private TransformInterface inputTransform;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** Sets the transform of a cell's value into its text; null writes the value's text. */
	public void setInputTransform(TransformInterface inputTransform) {
		this.inputTransform = inputTransform;
	}

	public TransformationInterface getCellContentsRendererComponent(AbstractBaseTableView tableview, Object obj, ActionList actions) {
		Label label = new Label();
		Object text = inputTransform == null ? obj : inputTransform.transform(obj);
		label.setText(text == null ? "" : text.toString());
		label.setRequest(request);
		label.setResponse(response);
		label.setLocale(locale);
		return label;
	}
}
