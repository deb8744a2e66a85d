package com.ralnoro.prompts.definitions;

import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.SupportedSpecialValuesInterface;

/**
 * A prompt for text.
 */
public interface TextDefinitionInterface extends PromptDefinitionInterface, SupportedSpecialValuesInterface {
	boolean isAllowMultipleLines();

	int getDisplayedLines();

	boolean isMasked();

	/** @return the most characters, or -1 for no limit. */
	int getMaximumLength();

	/** @return the provider of the values offered, or null. */
	ValueProviderInterface getValueProvider();
}
