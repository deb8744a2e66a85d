package com.ralnoro.servlet.tbeans.features.dnd;

import com.ralnoro.servlet.tbeans.features.JavaScriptHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of one zone that the page's drag and drop script sets up.
 */
public class ZoneInfo {
	private final String name;
	private final List<ZoneElement> elements = new ArrayList<>();

	public ZoneInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<ZoneElement> getElements() {
		return elements;
	}

	public void addElement(ZoneElement element) {
		elements.add(element);
	}

	/** Writes {@code {name:"...", elements:[...]}}. */
	public void write(JavaScriptHelper js) {
		js.startNewObject(null);
		js.addStringProperty("name", name);
		js.startNewArray("elements");
		for (ZoneElement element : elements)
			element.write(js);
		js.closeArray();
		js.closeObject();
	}
}
