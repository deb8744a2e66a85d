package com.ralnoro.servlet.tbeans.form;

import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * The base of the choice boxes (one entry shown, one chosen): the model of entries (values), an
 * optional model of the texts shown for them, and the chosen entry, by index or by value. Without
 * either, the model's selected item is the chosen one.
 */
public abstract class BaseChoiceBox extends BaseFormElement {
	protected ComboBoxModel model;
	private ComboBoxModel descriptionModel;
	private final List separatorIndices = new ArrayList();
	private int selectedIndex = -1;
	private String selectedItem;
	private boolean nullReturnValuesAllowed;

	public ComboBoxModel getModel() {
		return model;
	}

	public void setModel(ComboBoxModel model) {
		this.model = model;
	}

	public ComboBoxModel getDescriptionModel() {
		return descriptionModel;
	}

	public void setDescriptionModel(ComboBoxModel descriptionModel) {
		this.descriptionModel = descriptionModel;
	}

	/** @return the indexes of the entries written as separators by the last write. */
	public List getSeparatorIndices() {
		return separatorIndices;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		this.selectedItem = null;
	}

	public String getSelectedItem() {
		return selectedItem;
	}

	/** Chooses the entry with the value. */
	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
		this.selectedIndex = -1;
	}

	public boolean isSelected(int index) {
		if (selectedIndex >= 0 || selectedItem != null)
			return index == selectedIndex;
		return model != null && model.getSelectedItem() != null && model.getSelectedItem().equals(model.getElementAt(index));
	}

	public boolean isSelected(String value) {
		return selectedItem != null && selectedItem.equals(value);
	}

	/** @return whether an entry with a text but no value sends an empty value rather than its text. */
	public boolean isNullReturnValuesAllowed() {
		return nullReturnValuesAllowed;
	}

	public void setNullReturnValuesAllowed(boolean nullReturnValuesAllowed) {
		this.nullReturnValuesAllowed = nullReturnValuesAllowed;
	}

	/** @return the text a value item is shown with in the box's locale. */
	public String getValueItemLabel(ValueItem item) {
		return item.getLabel(getLocale());
	}
}
