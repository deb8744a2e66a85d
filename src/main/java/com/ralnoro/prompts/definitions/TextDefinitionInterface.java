package com.ralnoro.prompts.definitions;

import com.ralnoro.util.SupportedSpecialValuesInterface;

/**
 * A prompt for text.
 */
public interface TextDefinitionInterface extends SelectableDefinitionInterface, ValueProviderDefinitionInterface, SupportedSpecialValuesInterface {
	boolean isAllowMultipleLines();

	int getDisplayedLines();

	boolean isMasked();

	/** @return the most characters, or -1 for no limit. */
	int getMaximumLength();
}
