package com.ralnoro.servlet.tbeans;

/**
 * A component whose tag takes script event handlers.
 */
public interface JavaScriptEventHandlerInterface {
	void setOnBlur(String script);

	void setOnChange(String script);

	void setOnFocus(String script);
}
