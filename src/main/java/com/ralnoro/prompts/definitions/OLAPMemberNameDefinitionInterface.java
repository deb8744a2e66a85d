package com.ralnoro.prompts.definitions;

/**
 * A prompt for members of an OLAP data source's dimension.
 */
public interface OLAPMemberNameDefinitionInterface extends ValueProviderDefinitionInterface {
	/** @return the data source whose members are offered. */
	Object getDataSource();
}
