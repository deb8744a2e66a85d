/*
 * Keeps a text prompt's settings in mutable fields, each getter returning what its setter stored.
 */
package com.ralnoro.prompts.definitions;

/**
 * The definition of a text prompt, as set.
 */
public class TextDefinition extends PromptDefinition implements TextDefinitionInterface {
	private boolean allowMultipleLines;
	/**
	 * One shown line until setAllowMultipleLines changes it.
	 */
	private int displayedLines = 1;
	private boolean masked;
	/**
	 * -1, the default, means no limit on characters.
	 */
	private int maximumLength = -1;

	public TextDefinition(String name) {
		super(name);
	}

	public boolean isAllowMultipleLines() {
		return allowMultipleLines;
	}

	/**
	 * The line count is stored even when multiple lines are turned off.
	 */
	public void setAllowMultipleLines(boolean allowMultipleLines, int displayedLines) {
		this.allowMultipleLines = allowMultipleLines;
		this.displayedLines = displayedLines;
	}

	public int getDisplayedLines() {
		return displayedLines;
	}

	public boolean isMasked() {
		return masked;
	}

	public void setMasked(boolean masked) {
		this.masked = masked;
	}

	public int getMaximumLength() {
		return maximumLength;
	}

	public void setMaximumLength(int maximumLength) {
		this.maximumLength = maximumLength;
	}
}
