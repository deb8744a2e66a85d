/*
 * Writes a one-line text input: the escaped text as its value, size and maximum length when set,
 * the common attributes and a disabled flag, then the control's script object. An invisible field
 * writes nothing and frees its resources instead. The pre- and post-validation scripts are only
 * stored and returned here.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.StyleInterface;
import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A one-line text field: {@code <input type="text">} with its text, size and maximum length.
 */
public class TextEntry extends BaseFormElement implements StyleInterface {
	private String text = "";
	/**
	 * Size and maximum length are written only when above zero, so 0 leaves each attribute out.
	 */
	private int size;
	private int maximumLength;
	private String preValidationFunction;
	private String postValidationFunction;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getMaximumLength() {
		return maximumLength;
	}

	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}

	/** Sets the script run before the value is checked. */
	public void setPreValidationFunction(String preValidationFunction) {
		this.preValidationFunction = preValidationFunction;
	}

	/** Sets the script run after the value is checked. */
	public void setPostValidationFunction(String postValidationFunction) {
		this.postValidationFunction = postValidationFunction;
	}

	public String getPreValidationFunction() {
		return preValidationFunction;
	}

	public String getPostValidationFunction() {
		return postValidationFunction;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible()) {
			// The field is not written, so no script object is written either.
			cleanUpResources();
			return;
		}
		out.print("<input type=\"text\"");
		if (getId() != null)
			out.print(" id=\"" + getId() + "\"");
		if (getName() != null)
			out.print(" name=\"" + getName() + "\"");
		// A null text is written as an empty value; quotes and markup characters become entities
		// inside the attribute.
		out.print(" value=\"" + Strings.replace(text == null ? "" : text, new char[] {'"', '<', '>', '&'},
				new String[] {"&quot;", "&lt;", "&gt;", "&amp;"}) + "\"");
		if (size > 0)
			out.print(" size=\"" + size + "\"");
		if (maximumLength > 0)
			out.print(" maxlength=\"" + maximumLength + "\"");
		super.write(out);
		if (!isEnabled())
			out.print(" disabled=\"disabled\"");
		out.println("/>");
		// Comes after the tag is closed; it writes nothing unless script object creation is
		// enabled.
		writeJavaScriptObject(out);
	}
}
