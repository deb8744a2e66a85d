package com.ralnoro.entities.edit.visuals.servlet;

import java.util.Locale;

/**
 * Edits an attribute whose value is one of a list; the list offers an entry for no value.
 */
public class ComboValueEditor extends StringValueEditor {
	/** @return the text of the entry for no value. */
	public String getNoDefaultValueSetString() {
		return RB.getStringResource("ComboValueEditor.", "noDefault.txt", Locale.getDefault());
	}
}
