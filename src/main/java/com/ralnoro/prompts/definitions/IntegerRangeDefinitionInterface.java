package com.ralnoro.prompts.definitions;

import java.util.Locale;

/**
 * A prompt for a range of integer values: a minimum and a maximum.
 */
public interface IntegerRangeDefinitionInterface extends PromptDefinitionInterface {
	String getMinLabel(Locale locale);

	String getMaxLabel(Locale locale);
}
