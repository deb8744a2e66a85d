package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class ColorDefinition extends PromptDefinition implements ColorDefinitionInterface {
	public ColorDefinition(String name) {
		super(name);
	}
}
