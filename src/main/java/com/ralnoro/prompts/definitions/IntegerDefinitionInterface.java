package com.ralnoro.prompts.definitions;

import com.ralnoro.util.SupportedSpecialValuesInterface;

/**
 * A prompt for a number (integer).
 */
public interface IntegerDefinitionInterface extends SelectableDefinitionInterface, ValueProviderDefinitionInterface, SupportedSpecialValuesInterface {
	/** @return 300 one value, 301 several, 302 several in order. */
	int getSelectionType();
}
