package com.ralnoro.entities.edit.visuals.servlet;

/**
 * Shows an attribute that cannot be changed: it has no field, and stores nothing.
 */
public class StaticStringValueEditor extends StringValueEditor {
	@Override
	public Object getEditGUI() {
		return null;
	}

	@Override
	public boolean commitValue(Object value) {
		return false;
	}
}
