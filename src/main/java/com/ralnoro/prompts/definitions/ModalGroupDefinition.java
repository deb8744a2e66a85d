package com.ralnoro.prompts.definitions;

/**
 * The prompt that chooses which of a group's modal subgroups is shown: its values are the
 * subgroups' labels.
 */
public class ModalGroupDefinition extends PromptDefinition implements ValueProviderDefinitionInterface, SelectableDefinitionInterface {
	public ModalGroupDefinition(String name) {
		super(name);
	}
}
