package com.ralnoro.prompts.definitions;

import java.util.Locale;

/**
 * A prompt for a range of double values: a minimum and a maximum.
 */
public interface DoubleRangeDefinitionInterface extends PromptDefinitionInterface {
	String getMinLabel(Locale locale);

	String getMaxLabel(Locale locale);
}
