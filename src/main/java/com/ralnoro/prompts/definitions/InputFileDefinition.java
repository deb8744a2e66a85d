package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class InputFileDefinition extends PromptDefinition implements InputFileDefinitionInterface {
	public InputFileDefinition(String name) {
		super(name);
	}
}
