package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class DataSourceColumnDefinition extends PromptDefinition implements DataSourceColumnDefinitionInterface {
	public DataSourceColumnDefinition(String name) {
		super(name);
	}
}
