package com.ralnoro.servlet.tbeans.features.dnd;

import com.ralnoro.servlet.tbeans.features.JavaScriptHelper;

/**
 * A zone that takes dropped items of the accepted types.
 */
public class DropZone extends Zone {
	private String[] acceptedTypes = new String[0];

	public DropZone(String name) {
		super(name);
	}

	public String[] getAcceptedTypes() {
		return acceptedTypes;
	}

	public void setAcceptedTypes(String[] acceptedTypes) {
		this.acceptedTypes = acceptedTypes;
	}

	/** Writes {@code <name>:{acceptedTypes:[...]}}. */
	public void write(JavaScriptHelper js) {
		js.startNewObject(getName());
		js.addArrayProperty("acceptedTypes", acceptedTypes);
		js.closeObject();
	}
}
