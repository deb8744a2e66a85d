/*
 * Gives each end of the range its own text entry, whose id and name are both the range id followed
 * by the suffix.
 */
package com.ralnoro.servlet.tbeans.range.html;

import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.range.BaseRange;

/**
 * A range whose ends are text fields.
 */
public abstract class TextRange extends BaseRange {
	private static final long serialVersionUID = 1L;

	protected TransformationInterface createField(String suffix) {
		TextEntry field = new TextEntry();
		// Runs inside the base constructor, so the id is the generated one; a later setId does not
		// rename the field.
		field.setId(getId() + suffix);
		field.setName(getId() + suffix);
		field.setSize(20);
		return field;
	}
}
