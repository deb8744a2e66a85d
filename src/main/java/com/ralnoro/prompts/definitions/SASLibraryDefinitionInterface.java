package com.ralnoro.prompts.definitions;

/**
 * A prompt for a library of the metadata server.
 */
public interface SASLibraryDefinitionInterface extends PromptDefinitionInterface {
}
