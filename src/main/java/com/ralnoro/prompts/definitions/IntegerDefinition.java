package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class IntegerDefinition extends PromptDefinition implements IntegerDefinitionInterface {
	public IntegerDefinition(String name) {
		super(name);
	}
}
