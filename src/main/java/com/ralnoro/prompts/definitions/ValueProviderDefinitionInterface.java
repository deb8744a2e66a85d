package com.ralnoro.prompts.definitions;

import com.ralnoro.storage.valueprovider.ValueProviderInterface;

/**
 * A prompt whose values may be offered by a value provider.
 */
public interface ValueProviderDefinitionInterface extends PromptDefinitionInterface {
	/** @return the provider of the values offered, or null. */
	ValueProviderInterface getValueProvider();

	/** @return whether values that the provider does not offer may be entered. */
	boolean isAllowUserValues();

	/** @return how many values a picker shows at a time; -1 for all. */
	int getPageSize();
}
