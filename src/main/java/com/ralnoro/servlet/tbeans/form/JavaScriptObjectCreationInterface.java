package com.ralnoro.servlet.tbeans.form;

/**
 * A component that can create a script object for itself in the page ({@code <id>_Obj}).
 */
public interface JavaScriptObjectCreationInterface {
	boolean isJavaScriptObjectCreationEnabled();

	void setJavaScriptObjectCreationEnabled(boolean enabled);
}
