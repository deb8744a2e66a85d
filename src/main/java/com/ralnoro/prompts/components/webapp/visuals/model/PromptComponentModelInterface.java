package com.ralnoro.prompts.components.webapp.visuals.model;

import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt shown in a page: its definition and the prompts its values depend on.
 */
public interface PromptComponentModelInterface {
	PromptDefinitionInterface getPromptDefinition();

	/** @return the context of dependent prompts, or null. */
	DynamicPromptValueContextInterface getDynamicPromptValuesContext();

	/** @return the prompt's value, or null. */
	Object getPromptValue();
}
