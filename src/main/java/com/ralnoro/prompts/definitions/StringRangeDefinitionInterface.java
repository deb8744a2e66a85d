package com.ralnoro.prompts.definitions;

import java.util.Locale;

/**
 * A prompt for a range of string values: a minimum and a maximum.
 */
public interface StringRangeDefinitionInterface extends PromptDefinitionInterface {
	String getMinLabel(Locale locale);

	String getMaxLabel(Locale locale);
}
