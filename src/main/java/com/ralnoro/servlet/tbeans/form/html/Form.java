package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The HTML form that a component's controls are posted in; an invisible form writes no form tags
 * and leaves its controls in the form around it.
 */
public class Form extends BaseTransformation {
	private String name;
	private String action;
	private String method = "post";
	private boolean validationEnabled;
	private final List<TransformationInterface> components = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isValidationEnabled() {
		return validationEnabled;
	}

	/** Sets whether the values of the form's validating components are checked when it is sent. */
	public void setValidationEnabled(boolean validationEnabled) {
		this.validationEnabled = validationEnabled;
	}

	/** Adds a component whose value the form checks. */
	public void addComponent(TransformationInterface component) {
		components.add(component);
	}

	public List<TransformationInterface> getComponents() {
		return components;
	}

	/** Writes the start tag of the form. */
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.print("<form");
		if (getId() != null)
			out.print(" id=\"" + getId() + "\"");
		if (name != null)
			out.print(" name=\"" + name + "\"");
		if (action != null)
			out.print(" action=\"" + action + "\"");
		out.println(" method=\"" + method + "\">");
	}

	/** Writes the end tag of the form. */
	public void writeEnd(PrintWriter out) {
		if (isVisible())
			out.println("</form>");
	}
}
