package com.ralnoro.servlet.tbeans.models;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;

/**
 * The value items of a collection as the entries of a choice box.
 */
public class ValueItemsToComboBoxModelAdapter extends DefaultComboBoxModel {
	private static final long serialVersionUID = 1L;

	public ValueItemsToComboBoxModelAdapter(Collection items) {
		super(items.toArray());
	}
}
