/*
 * Writes a textarea with its rows, columns and common attributes, read-only when set, whose body
 * is the text or, when that is empty, the object data.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A text field of several lines.
 */
public class TextArea extends BaseFormElement {
	private String text = "";
	/**
	 * Used when no size is set: two rows of twenty columns.
	 */
	private int rows = 2;
	private int columns = 20;
	private boolean readOnly;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.print("<textarea");
		if (getId() != null)
			out.print(" id=\"" + getId() + "\"");
		if (getName() != null)
			out.print(" name=\"" + getName() + "\"");
		out.print(" rows=\"" + rows + "\" cols=\"" + columns + "\"");
		// The common title, style and handler attributes must be written before the tag is closed
		// below.
		super.write(out);
		if (readOnly)
			out.print(" readonly=\"readonly\"");
		// An empty or null text falls back to the object data's string; e.g. text "" with data 42
		// writes 42.
		String text = (this.text == null || this.text.isEmpty()) && getObjectData() != null ? getObjectData().toString() : this.text;
		// Only angle brackets and ampersands are escaped, because the body is not inside an
		// attribute.
		out.println(">" + Strings.replace(text == null ? "" : text, new char[] {'<', '>', '&'}, new String[] {"&lt;", "&gt;", "&amp;"}) + "</textarea>");
	}
}
