package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class DataSourceDefinition extends PromptDefinition implements DataSourceDefinitionInterface {
	public DataSourceDefinition(String name) {
		super(name);
	}
}
