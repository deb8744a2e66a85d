package com.ralnoro.prompts.definitions;

import java.util.Locale;

/**
 * A prompt for a range of dates, intervals, times or timestamps.
 */
public interface DateRangeDefinitionInterface extends PromptDefinitionInterface {
	/** @return a DateTypes kind. */
	int getDateType();

	String getMinLabel(Locale locale);

	String getMaxLabel(Locale locale);
}
