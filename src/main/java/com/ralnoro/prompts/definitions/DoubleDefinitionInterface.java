package com.ralnoro.prompts.definitions;

import com.ralnoro.util.SupportedSpecialValuesInterface;

/**
 * A prompt for a number (double).
 */
public interface DoubleDefinitionInterface extends SelectableDefinitionInterface, ValueProviderDefinitionInterface, SupportedSpecialValuesInterface {
	/** @return 300 one value, 301 several, 302 several in order. */
	int getSelectionType();

	/** @return the fewest decimal places a value is shown with. */
	int getMinimumDecimalPlaces();
}
