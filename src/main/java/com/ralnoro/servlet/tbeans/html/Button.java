package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * A push button of a page: its label, style and click handler.
 */
public class Button extends BaseFormElement {
	private String label;
	private int buttonType;
	private int widthPercentage = -1;
	private int tabIndex = -1;
	private final Map<String, Object> styleMap = new HashMap<>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** @return the styles of the button; BUTTON_STYLE is the style of its tag. */
	public Map<String, Object> getStyleMap() {
		return styleMap;
	}

	public int getButtonType() {
		return buttonType;
	}

	/** Sets the kind of button (its look in the page). */
	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}

	/** Sets the width as a percentage of the space around it; -1 for the width of its label. */
	public void setWidthPercentage(int widthPercentage) {
		this.widthPercentage = widthPercentage;
	}

	/** Sets the tab index; -1 for none. */
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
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
		if (getStyleInfo() == null && styleMap.get("BUTTON_STYLE") instanceof StyleInfo)
			out.print(((StyleInfo) styleMap.get("BUTTON_STYLE")).write(new StringBuffer(), this));
		if (widthPercentage >= 0)
			out.print(" style=\"width:" + widthPercentage + "%\"");
		if (tabIndex >= 0)
			out.print(" tabindex=\"" + tabIndex + "\"");
		if (!isEnabled())
			out.print(" disabled=\"disabled\"");
		out.println("/>");
	}
}
