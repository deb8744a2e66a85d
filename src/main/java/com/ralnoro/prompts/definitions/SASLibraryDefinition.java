package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class SASLibraryDefinition extends PromptDefinition implements SASLibraryDefinitionInterface {
	public SASLibraryDefinition(String name) {
		super(name);
	}
}
