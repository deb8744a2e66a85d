package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class OutputFileDefinition extends PromptDefinition implements OutputFileDefinitionInterface {
	public OutputFileDefinition(String name) {
		super(name);
	}
}
