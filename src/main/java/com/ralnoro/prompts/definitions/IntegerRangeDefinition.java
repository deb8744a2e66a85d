package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class IntegerRangeDefinition extends PromptDefinition implements IntegerRangeDefinitionInterface {
	public IntegerRangeDefinition(String name) {
		super(name);
	}
}
