package com.ralnoro.prompts.definitions;

import java.util.List;

/**
 * A prompt for columns of data sources.
 */
public interface DataSourceColumnDefinitionInterface extends PromptDefinitionInterface {
	long getAllowedDataSourceTypes();

	/** @return the mask of allowed column types (DataSourceColumnInterface). */
	long getAllowedColumnTypes();

	int getSelectionType();

	/** @return the data sources (DataSourceInterface) whose columns are offered. */
	List getDataSources();

	int getMaximumValueCount();

	boolean isAllowMultipleDataSources();
}
