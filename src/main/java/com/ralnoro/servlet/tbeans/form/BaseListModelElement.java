package com.ralnoro.servlet.tbeans.form;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.ListModel;

/**
 * The base of the controls over a list of entries (list boxes, radio groups): the model of
 * values, an optional model of the texts shown, and the chosen entries by index or by value.
 */
public abstract class BaseListModelElement extends BaseFormElement {
	private ListModel model;
	private ListModel descriptionModel;
	private final Set<Integer> selectedIndices = new LinkedHashSet<>();
	private final Set<String> selectedItems = new LinkedHashSet<>();
	private boolean lineBreak;

	public ListModel getModel() {
		return model;
	}

	public void setModel(ListModel model) {
		this.model = model;
	}

	public ListModel getDescriptionModel() {
		return descriptionModel;
	}

	public void setDescriptionModel(ListModel descriptionModel) {
		this.descriptionModel = descriptionModel;
	}

	/** Chooses the entry at the index, besides those chosen before. */
	public void setSelectedIndex(int index) {
		selectedIndices.add(index);
	}

	/** Chooses the entry with the value, besides those chosen before. */
	public void setSelectedItem(String value) {
		selectedItems.add(value);
	}

	/** @return the value chosen first, or null. */
	public Object getSelectedItem() {
		if (!selectedItems.isEmpty())
			return selectedItems.iterator().next();
		if (!selectedIndices.isEmpty() && model != null && selectedIndices.iterator().next() < model.getSize())
			return model.getElementAt(selectedIndices.iterator().next());
		return null;
	}

	public void clearSelection() {
		selectedIndices.clear();
		selectedItems.clear();
	}

	public boolean isSelected(int index) {
		return selectedIndices.contains(index);
	}

	public boolean isSelected(String value) {
		return value != null && selectedItems.contains(value);
	}

	/** @return whether each entry is followed by a line break. */
	public boolean isBreak() {
		return lineBreak;
	}

	public void setBreak(boolean lineBreak) {
		this.lineBreak = lineBreak;
	}
}
