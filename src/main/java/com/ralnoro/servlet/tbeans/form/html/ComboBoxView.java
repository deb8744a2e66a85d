package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.util.Strings;
import com.ralnoro.util.ValueItem;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A choice box; an editable one is a text field whose list offers the entries, so that other
 * values can be typed too.
 */
public class ComboBoxView extends ChoiceBox {
	private boolean editable;
	private boolean renderUsingIFrame;

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Sets whether the list is drawn in a frame of its own (over other controls). */
	public void setRenderUsingIFrame(boolean renderUsingIFrame) {
		this.renderUsingIFrame = renderUsingIFrame;
	}

	public boolean isRenderUsingIFrame() {
		return renderUsingIFrame;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!editable) {
			super.write(out);
			return;
		}
		if (!isVisible())
			return;
		// The field shows the entry chosen in the box, or the value typed before, so that it is
		// posted back
		String current = getSelectedItem();
		if (current == null && getModel() != null && getSelectedIndex() >= 0 && getSelectedIndex() < getModel().getSize())
			current = valueOf(getModel().getElementAt(getSelectedIndex()));
		out.println("<input type=\"text\" id=\"" + getId() + "\" name=\"" + (getName() == null ? getId() : getName()) + "\" list=\"" + getId()
				+ "_list\"" + (current == null ? "" : " value=\"" + escape(current) + "\"") + "/>");
		out.println("<datalist id=\"" + getId() + "_list\">");
		for (int i = 0; getModel() != null && i < getModel().getSize(); i++) {
			Object entry = getModel().getElementAt(i);
			String value = valueOf(entry);
			String label = entry instanceof ValueItem ? ((ValueItem) entry).getLabel(getLocale()) : String.valueOf(entry);
			out.println("<option value=\"" + escape(value) + "\">" + escape(label) + "</option>");
		}
		out.println("</datalist>");
	}

	private static String valueOf(Object entry) {
		return entry instanceof ValueItem ? String.valueOf(((ValueItem) entry).getValue()) : String.valueOf(entry);
	}

	private static String escape(String s) {
		return Strings.replace(s, new char[] {'"', '<', '>', '&'}, new String[] {"&quot;", "&lt;", "&gt;", "&amp;"});
	}
}
