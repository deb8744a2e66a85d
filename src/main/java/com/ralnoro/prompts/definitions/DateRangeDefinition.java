package com.ralnoro.prompts.definitions;

/**
 * The definition of a prompt of this kind, as set.
 */
public class DateRangeDefinition extends PromptDefinition implements DateRangeDefinitionInterface {
	public DateRangeDefinition(String name) {
		super(name);
	}
}
