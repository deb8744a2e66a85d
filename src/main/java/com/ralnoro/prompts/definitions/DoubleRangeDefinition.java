package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class DoubleRangeDefinition extends PromptDefinition implements DoubleRangeDefinitionInterface {
	public DoubleRangeDefinition(String name) {
		super(name);
	}
}
