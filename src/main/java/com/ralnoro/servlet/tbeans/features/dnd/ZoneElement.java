package com.ralnoro.servlet.tbeans.features.dnd;

import com.ralnoro.servlet.tbeans.features.JavaScriptHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element of a zone in the page: its element id, the id of what it stands for, how a drop on
 * it places the items ("INSERT", "REPLACE"), its type and further properties.
 */
public class ZoneElement {
	private final String domId;
	private final String id;
	private final String mode;
	private String elementType;
	private final Map<String, String> properties = new LinkedHashMap<>();

	public ZoneElement(String domId, String id, String mode) {
		this.domId = domId;
		this.id = id;
		this.mode = mode;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public void addProperty(String name, String value) {
		properties.put(name, value);
	}

	public void write(JavaScriptHelper js) {
		js.startNewObject(null);
		js.addStringProperty("domId", domId);
		js.addStringProperty("id", id);
		js.addStringProperty("mode", mode);
		js.addStringProperty("elementType", elementType);
		for (Map.Entry<String, String> property : properties.entrySet())
			js.addStringProperty(property.getKey(), property.getValue());
		js.closeObject();
	}
}
