/*
 * Adds to the script node an indentation level and eleven event handler strings, each a plain
 * getter and setter pair; toString picks a label from the text or the value. Item does not
 * override getNodeConstructorParameters, so neither the handlers nor the indentation appear among
 * the script object's parameters built there.
 */
package com.ralnoro.servlet.tbeans.models;

/**
 * An entry of a choice box or list box: its value and shown text, an indentation level, script
 * event handlers of its own, and whether it only separates groups of entries.
 */
public class Item extends JavaScriptNode {
	/**
	 * Defaults to 0; no range is checked, so a negative level is kept as given.
	 */
	private int indentionLevel;
	/**
	 * Handler bodies are stored exactly as set, null when unset; nothing here escapes or checks
	 * them.
	 */
	private String onBlur, onChange, onClick, onFocus, onKeyDown, onKeyPress, onKeyUp;
	private String onMouseDown, onMouseOut, onMouseOver, onMouseUp;

	public Item() {
	}

	/**
	 * Goes through the inherited setters, so the name, which is the script id, stays null until
	 * setName is called.
	 */
	public Item(String text, String value) {
		setText(text);
		setValue(value);
	}

	public int getIndentionLevel() {
		return indentionLevel;
	}

	public void setIndentionLevel(int indentionLevel) {
		this.indentionLevel = indentionLevel;
	}

	public String getOnBlur() {
		return onBlur;
	}

	public void setOnBlur(String onBlur) {
		this.onBlur = onBlur;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getOnFocus() {
		return onFocus;
	}

	public void setOnFocus(String onFocus) {
		this.onFocus = onFocus;
	}

	public String getOnKeyDown() {
		return onKeyDown;
	}

	public void setOnKeyDown(String onKeyDown) {
		this.onKeyDown = onKeyDown;
	}

	public String getOnKeyPress() {
		return onKeyPress;
	}

	public void setOnKeyPress(String onKeyPress) {
		this.onKeyPress = onKeyPress;
	}

	public String getOnKeyUp() {
		return onKeyUp;
	}

	public void setOnKeyUp(String onKeyUp) {
		this.onKeyUp = onKeyUp;
	}

	public String getOnMouseDown() {
		return onMouseDown;
	}

	public void setOnMouseDown(String onMouseDown) {
		this.onMouseDown = onMouseDown;
	}

	public String getOnMouseOut() {
		return onMouseOut;
	}

	public void setOnMouseOut(String onMouseOut) {
		this.onMouseOut = onMouseOut;
	}

	public String getOnMouseOver() {
		return onMouseOver;
	}

	public void setOnMouseOver(String onMouseOver) {
		this.onMouseOver = onMouseOver;
	}

	public String getOnMouseUp() {
		return onMouseUp;
	}

	public void setOnMouseUp(String onMouseUp) {
		this.onMouseUp = onMouseUp;
	}

	@Override
	public String toString() {
		// Falls back to the value only when the text is null, so Item(null, "E") prints E, while
		// an empty text is kept and prints as empty.
		return getText() != null ? getText() : getValue();
	}
}
