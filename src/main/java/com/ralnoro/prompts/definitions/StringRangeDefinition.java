package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class StringRangeDefinition extends PromptDefinition implements StringRangeDefinitionInterface {
	public StringRangeDefinition(String name) {
		super(name);
	}
}
