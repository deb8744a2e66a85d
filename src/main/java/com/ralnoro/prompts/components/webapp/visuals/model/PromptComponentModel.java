/*
 * Holds a page prompt's fixed definition together with two mutable parts: its current value and
 * the context of dependent prompts. Each stays null until its setter is called.
 */
package com.ralnoro.prompts.components.webapp.visuals.model;

import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt of a page: its definition and, if its values depend on other prompts, their context.
 */
public class PromptComponentModel implements PromptComponentModelInterface {
	private final PromptDefinitionInterface promptDefinition;
	/**
	 * Null until set. The interface treats null as having no context of dependent prompts.
	 */
	private DynamicPromptValueContextInterface dynamicPromptValuesContext;
	/**
	 * Any object, null included. It is not checked against the definition's data type.
	 */
	private Object promptValue;

	public PromptComponentModel(PromptDefinitionInterface promptDefinition) {
		this.promptDefinition = promptDefinition;
	}

	public PromptDefinitionInterface getPromptDefinition() {
		return promptDefinition;
	}

	public DynamicPromptValueContextInterface getDynamicPromptValuesContext() {
		return dynamicPromptValuesContext;
	}

	public Object getPromptValue() {
		return promptValue;
	}

	public void setPromptValue(Object promptValue) {
		this.promptValue = promptValue;
	}

	public void setDynamicPromptValuesContext(DynamicPromptValueContextInterface dynamicPromptValuesContext) {
		this.dynamicPromptValuesContext = dynamicPromptValuesContext;
	}
}
