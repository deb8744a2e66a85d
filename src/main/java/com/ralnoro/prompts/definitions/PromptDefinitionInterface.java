package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;

/**
 * The definition of a prompt: what a user is asked for.
 */
public interface PromptDefinitionInterface {
	String getName();

	/** @return the type of the prompt's values. */
	DataTypeInterface getPromptDataType();
}
