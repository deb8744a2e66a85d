package com.ralnoro.prompts.definitions;

/**
 * A prompt for a data source of the metadata server.
 */
public interface DataSourceDefinitionInterface extends PromptDefinitionInterface {
	/** @return the mask of allowed data source types (DataSourceInterface). */
	long getAllowedDataSourceTypes();
}
