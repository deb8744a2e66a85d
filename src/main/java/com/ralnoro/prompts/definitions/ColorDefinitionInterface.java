package com.ralnoro.prompts.definitions;

/**
 * A prompt for a colour.
 */
public interface ColorDefinitionInterface extends PromptDefinitionInterface {
}
