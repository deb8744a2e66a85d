package com.ralnoro.servlet.tbeans;

/**
 * A component whose look is given by a StyleInfo: a CSS class and inline style.
 */
public interface StyleInterface {
	StyleInfo getStyleInfo();

	void setStyleInfo(StyleInfo styleInfo);
}
