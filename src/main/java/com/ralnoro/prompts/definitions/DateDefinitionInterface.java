package com.ralnoro.prompts.definitions;

import com.ralnoro.util.SupportedSpecialValuesInterface;

/**
 * A prompt for a date, an interval of days, a time or a timestamp.
 */
public interface DateDefinitionInterface extends PromptDefinitionInterface, SupportedSpecialValuesInterface {
	/** @return a DateTypes kind. */
	int getDateType();

	boolean isDefaultValueSet();

	Object getDefaultValue();
}
