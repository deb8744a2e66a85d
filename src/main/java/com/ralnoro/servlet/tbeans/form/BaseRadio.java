package com.ralnoro.servlet.tbeans.form;

/**
 * The base of the radio groups: one of the entries is chosen.
 */
public abstract class BaseRadio extends BaseListModelElement {
	@Override
	public void setSelectedIndex(int index) {
		clearSelection();
		super.setSelectedIndex(index);
	}

	@Override
	public void setSelectedItem(String value) {
		clearSelection();
		super.setSelectedItem(value);
	}
}
