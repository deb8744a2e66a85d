package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class DateDefinition extends PromptDefinition implements DateDefinitionInterface {
	public DateDefinition(String name) {
		super(name);
	}
}
