package com.ralnoro.servlet.tbeans.menus.popupmenu.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu: a hidden list of links (its model of PopupMenuItems) that the page script
 * (alias POPUPMENU) shows when the page element it is attached to gets its launch event.
 */
public class PopupMenu extends BaseTransformation {
	private List model = new ArrayList();
	private final List<String[]> attachments = new ArrayList<>();

	public PopupMenu() {
		setId(Util.getName("pm"));
	}

	public List getModel() {
		return model;
	}

	public void setModel(List model) {
		this.model = model;
	}

	/**
	 * Attaches the menu to a page element.
	 * @param position where the menu opens; null at the pointer
	 * @param launchEvent the element's event that opens it, such as "onclick" or "onrightclick"
	 */
	public void attachTo(String elementId, Object position, String launchEvent) {
		attachments.add(new String[] {elementId, launchEvent});
	}

	private static String escape(String s) {
		return Strings.replace(s, new char[] {'"', '<', '>'}, new String[] {"&quot;", "&lt;", "&gt;"});
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		JavaScriptIncludeHandler.writeIncludes(out, "POPUPMENU", getRequest());
		out.println("<div id=\"" + getId() + "\" class=\"popupMenu\" style=\"display:none; position:absolute;\">");
		for (Object o : model) {
			PopupMenuItem item = (PopupMenuItem) o;
			if (item.isSeparator()) {
				out.println("<hr class=\"popupMenuSeparator\"/>");
				continue;
			}
			String image = item.isDisabled() && item.getDisabledImage() != null ? item.getDisabledImage() : item.getImage();
			String icon = image == null ? "" : "<img src=\"" + escape(image) + "\" alt=\"\"/>";
			String title = item.getAlternateText() == null ? "" : " title=\"" + escape(item.getAlternateText()) + "\"";
			if (item.isDisabled())
				out.println("<div class=\"popupMenuItemDisabled\"" + title + ">" + icon + escape(item.getText()) + "</div>");
			else if (item.getJavascript() != null)
				out.println("<div class=\"popupMenuItem\"" + title + "><a href=\"javascript: void 0;\" onclick=\"" + escape(item.getJavascript())
						+ "; return false;\">" + icon + escape(item.getText()) + "</a></div>");
			else
				out.println("<div class=\"popupMenuItem\"" + title + "><a href=\"" + escape(item.getUrl()) + "\">" + icon + escape(item.getText()) + "</a></div>");
		}
		out.println("</div>");
		out.println(JavaScriptIncludeHandler.getStartScript());
		for (String[] attachment : attachments)
			out.println("sas_PopupMenu_attach('" + attachment[0] + "', '" + getId() + "', '" + attachment[1] + "');");
		out.println(JavaScriptIncludeHandler.getEndScript(null));
	}
}
