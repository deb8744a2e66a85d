package com.ralnoro.servlet.tbeans.datasource;

/**
 * The keys of the style map entries of the data source dialogs, as their templates name them.
 */
public interface DataSourceDialogStyleKeysInterface {
	String FILE_PANEL_CONTAINER = "FILE_PANEL_CONTAINER";
	String FILE_FILE_TYPE_LABEL = "FILE_FILE_TYPE_LABEL";
	String FILE_FILE_TYPE_CHOICEBOX = "FILE_FILE_TYPE_CHOICEBOX";
}
