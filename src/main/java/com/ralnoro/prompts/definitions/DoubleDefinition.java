package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class DoubleDefinition extends PromptDefinition implements DoubleDefinitionInterface {
	public DoubleDefinition(String name) {
		super(name);
	}
}
