package com.ralnoro.servlet.tbeans.form;

/**
 * The base of the list boxes: several entries shown (size), one or several chosen.
 */
public abstract class BaseListBox extends BaseListModelElement {
	private int size;
	private boolean multipleSelections;

	/** @return the number of entries shown at once; 0 leaves it to the browser. */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean getMultipleSelections() {
		return multipleSelections;
	}

	public void setMultipleSelections(boolean multipleSelections) {
		this.multipleSelections = multipleSelections;
	}
}
