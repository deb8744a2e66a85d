package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ComboBoxModel;

/**
 * The base of the date and time pickers: a text field holding the date (the component's data)
 * in the picker's format and time zone, and a list of the special values that may be picked
 * instead, if any.
 */
public abstract class BaseDatePicker extends BaseTransformation {
	private TimeZone timeZone = TimeZone.getDefault();
	private boolean relativeValuesIncluded;
	private ComboBoxModel model;

	protected BaseDatePicker() {
		setId(Util.getName("datePicker"));
	}

	/** @return the format of the picker's dates for the locale. */
	protected abstract DateFormat getFormat();

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isRelativeValuesIncluded() {
		return relativeValuesIncluded;
	}

	/** Sets whether dates relative to today (such as "yesterday") may be entered. */
	public void setRelativeValuesIncluded(boolean relativeValuesIncluded) {
		this.relativeValuesIncluded = relativeValuesIncluded;
	}

	public ComboBoxModel getModel() {
		return model;
	}

	/** Sets the special values offered beside the field. */
	public void setModel(ComboBoxModel model) {
		this.model = model;
	}

	/** @return the component's date in the picker's format, or the data's text. */
	public String getText() {
		Object data = getObjectData();
		if (data instanceof Date) {
			DateFormat format = getFormat();
			format.setTimeZone(timeZone);
			return format.format((Date) data);
		}
		return data == null ? "" : data.toString();
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.print("<input type=\"text\" id=\"" + getId() + "\" name=\"" + getId() + "\" value=\""
				+ Strings.replace(getText(), new char[] {'"', '<', '>', '&'}, new String[] {"&quot;", "&lt;", "&gt;", "&amp;"}) + "\"/>");
		if (model != null && model.getSize() > 0) {
			out.print("<select id=\"" + getId() + "_special\">");
			for (int i = 0; i < model.getSize(); i++) {
				Object entry = model.getElementAt(i);
				String value = entry instanceof ValueItem ? String.valueOf(((ValueItem) entry).getValue()) : String.valueOf(entry);
				String label = entry instanceof ValueItem ? ((ValueItem) entry).getLabel(getLocale()) : value;
				out.print("<option value=\"" + Strings.replace(value, new char[] {'"', '<', '>', '&'}, new String[] {"&quot;", "&lt;", "&gt;", "&amp;"}) + "\">"
						+ Strings.replace(label, new char[] {'"', '<', '>', '&'}, new String[] {"&quot;", "&lt;", "&gt;", "&amp;"}) + "</option>");
			}
			out.print("</select>");
		}
		out.println();
	}
}
