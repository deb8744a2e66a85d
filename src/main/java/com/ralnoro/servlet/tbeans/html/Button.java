package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A push button of a page: its label, style and click handler.
 */
public class Button extends BaseFormElement {
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.print("<input type=\"button\"");
		if (getId() != null)
			out.print(" id=\"" + getId() + "\"");
		if (getName() != null)
			out.print(" name=\"" + getName() + "\"");
		out.print(" value=\"" + Strings.replace(label == null ? "" : label, new char[] {'"', '<', '>', '&'},
				new String[] {"&quot;", "&lt;", "&gt;", "&amp;"}) + "\"");
		super.write(out);
		if (!isEnabled())
			out.print(" disabled=\"disabled\"");
		out.println("/>");
	}
}
