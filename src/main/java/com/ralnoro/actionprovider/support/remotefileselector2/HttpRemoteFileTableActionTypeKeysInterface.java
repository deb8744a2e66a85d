package com.ralnoro.actionprovider.support.remotefileselector2;

/**
 * The types of the actions on the files of a remote file selector's table.
 */
public interface HttpRemoteFileTableActionTypeKeysInterface {
	String SELECT_FILE_ACTION = "SELECT_FILE_ACTION";
	String EDIT_ACTIONS_ACTION = "EDIT_ACTIONS_ACTION";
	String CUT_ACTION = "CUT_ACTION";
	String COPY_ACTION = "COPY_ACTION";
	String RENAME_ACTION = "RENAME_ACTION";
	String PASTE_ACTION = "PASTE_ACTION";
	String SELECT_FILE_IFILE_ACTION = "SELECT_FILE_IFILE_ACTION";
	String OPEN_FOLDER_IFILE_ACTION = "OPEN_FOLDER_IFILE_ACTION";
}
