package com.ralnoro.graphics.components;

/**
 * A linked list of the values of one data element, one per variable of the matching
 * VariableList: the raw value and the text it is shown as.
 */
public class ValueList {
	private Object value;
	private String formattedValue;
	private ValueList next;

	public ValueList(Object value, String formattedValue) {
		this.value = value;
		this.formattedValue = formattedValue;
	}

	public Object getValue() {
		return value;
	}

	public String getFormattedValue() {
		return formattedValue;
	}

	public ValueList getNext() {
		return next;
	}

	public void setNext(ValueList next) {
		this.next = next;
	}
}
