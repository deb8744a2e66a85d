package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;

/**
 * The definition of a prompt: what a user is asked for.
 */
public interface PromptDefinitionInterface {
	String getName();

	/** @return the name shown in messages. */
	String getPromptName();

	/** @return whether the value is fixed (its default value, shown but not changed). */
	boolean isFixed();

	boolean isRequired();

	boolean isDefaultValueSet();

	Object getDefaultValue();

	/** @return the type of the prompt's values. */
	DataTypeInterface getPromptDataType();
}
