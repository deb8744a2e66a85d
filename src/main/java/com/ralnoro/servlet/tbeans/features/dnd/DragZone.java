package com.ralnoro.servlet.tbeans.features.dnd;

import com.ralnoro.servlet.tbeans.features.JavaScriptHelper;

/**
 * A zone whose elements can be dragged, as items of a type.
 */
public class DragZone extends Zone {
	private String type;

	public DragZone(String name) {
		super(name);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** Writes {@code <name>:{type:"..."}}. */
	public void write(JavaScriptHelper js) {
		js.startNewObject(getName());
		js.addStringProperty("type", type);
		js.closeObject();
	}
}
