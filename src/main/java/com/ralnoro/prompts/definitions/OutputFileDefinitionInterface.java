package com.ralnoro.prompts.definitions;

import java.util.List;

/**
 * A prompt for an output file.
 */
public interface OutputFileDefinitionInterface extends PromptDefinitionInterface {
	/** @return the name of the server whose files are offered. */
	String getLogicalServerName();

	/** @return the file types offered. */
	List getFileTypes();

	/** @return 0 files, 2 directories only, else files through the file service. */
	int getFileSelectionMode();
}
