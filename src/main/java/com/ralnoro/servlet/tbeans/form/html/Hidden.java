/*
 * Writes a hidden input with its id and name when set and its text as the value; it writes none of
 * the base's title, style or handler attributes.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A hidden field of a form: its name and value.
 */
public class Hidden extends BaseFormElement {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		out.print("<input type=\"hidden\"");
		if (getId() != null)
			out.print(" id=\"" + getId() + "\"");
		if (getName() != null)
			out.print(" name=\"" + getName() + "\"");
		// A null text is written as an empty value; quotes, angle brackets and ampersands become
		// entities inside the attribute.
		out.println(" value=\"" + Strings.replace(text == null ? "" : text, new char[] {'"', '<', '>', '&'},
				new String[] {"&quot;", "&lt;", "&gt;", "&amp;"}) + "\"/>");
	}
}
