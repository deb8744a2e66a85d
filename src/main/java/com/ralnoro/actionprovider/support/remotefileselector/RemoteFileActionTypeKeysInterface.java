package com.ralnoro.actionprovider.support.remotefileselector;

/**
 * The types of a remote file selector's actions outside its table.
 */
public interface RemoteFileActionTypeKeysInterface {
	String UP_ONE_LEVEL_ACTION = "UP_ONE_LEVEL_ACTION";
	String OPEN_FOLDER_ACTION = "OPEN_FOLDER_ACTION";
	String DISPLAY_SEARCH_RESULTS_ACTION = "DISPLAY_SEARCH_RESULTS_ACTION";
	String START_SEARCH_ACTION = "START_SEARCH_ACTION";
}
