package com.ralnoro.prompts.definitions;

/**
 * A prompt of one value or several.
 */
public interface SelectableDefinitionInterface extends PromptDefinitionInterface {
	/** @return 300 one value, 301 several, 302 several in order. */
	int getSelectionType();

	/** @return the most values, or -1 for no limit. */
	int getMaximumValueCount();

	int getMinimumValueCount();
}
