package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a colour: a list of named colours (Item: name and #rrggbb), an "automatic" entry when
 * shown, and a field for another colour when custom entries are allowed.
 */
public class ColorPicker extends BaseTransformation {
	private final List<Item> model = new ArrayList<>();
	private boolean allowCustomEntry;
	private boolean automaticVisible = true;

	public ColorPicker() {
		setId(Util.getName("colorPicker"));
		String[][] colors = {{"black", "#000000"}, {"white", "#ffffff"}, {"red", "#ff0000"}, {"green", "#008000"}, {"blue", "#0000ff"},
				{"yellow", "#ffff00"}, {"gray", "#808080"}, {"transparent", "transparent"}};
		for (String[] color : colors)
			model.add(new Item(color[0], color[1]));
	}

	/** @return the colours offered, in order. */
	public List getModel() {
		return model;
	}

	/** @return the colour of the name, or null. */
	public Item getColorFromModel(String name) {
		for (Item color : model) {
			if (color.getText().equals(name))
				return color;
		}
		return null;
	}

	public void setAllowCustomEntry(boolean allowCustomEntry) {
		this.allowCustomEntry = allowCustomEntry;
	}

	public void setAutomaticVisible(boolean automaticVisible) {
		this.automaticVisible = automaticVisible;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		if (!isVisible())
			return;
		out.print("<select id=\"" + getId() + "\" name=\"" + getId() + "\">");
		if (automaticVisible)
			out.print("<option value=\"\">automatic</option>");
		for (Item color : model)
			out.print("<option value=\"" + color.getValue() + "\" style=\"background-color:" + color.getValue() + "\">" + color.getText() + "</option>");
		out.print("</select>");
		if (allowCustomEntry)
			out.print("<input type=\"text\" id=\"" + getId() + "_custom\" size=\"7\"/>");
		out.println();
	}
}
